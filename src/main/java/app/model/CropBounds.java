package app.model;

import android.graphics.RectF;

/**
 * Crop area in whole pixels, converted from a ratio rectangle by updateFromRect.
 */
public class CropBounds {

    private int x;
    private int y;
    private int width;
    private int height;


    /** @return 좌측 좌표 */
    public int getX() {
        return x;
    }


    /** @return 위쪽 좌표 */
    public int getY() {
        return y;
    }


    /** @return 폭 */
    public int getWidth() {
        return width;
    }


    /** @return 높이 */
    public int getHeight() {
        return height;
    }


    /**
     * 너비, 높이, x, y의 유효성 검사.
     * @return valid
     */
    public boolean isValid() {
        // Zero width or height is invalid, so a collapsed rectangle is rejected; x and y may be
        // zero.
        return x >= 0 && y >= 0 && height > 0 && width > 0;
    }


    /**
     * 비율 좌표의 영역과 이미지 크기로 크롭할 영역을 갱신.
     * @param rectF 비율 좌표로 된 크롭 영역
     * @param imageWidth  currentImageWidth
     * @param imageHeight currentImageHeight
     * @return 유효한 영역이면 true, 그렇지 않은 경우 false
     */
    public boolean updateFromRect(RectF rectF, int imageWidth, int imageHeight) {

        // Reset first so an early false return leaves all four values at zero.
        reset();

        if (rectF == null || imageWidth == 0 || imageHeight == 0) {
            return false;
        }

        float left = rectF.left;
        float fWidth = (float) imageWidth;

        // The cast truncates toward zero: left 0.25 on a 401 px image gives 100.25, stored as 100.
        this.x = (int) (left * fWidth);

        float top = rectF.top;
        float fHeight = (float) imageHeight;

        this.y = (int) (top * fHeight);

        // Width comes from the ratio span, e.g. (0.75 - 0.25) * 400 = 200 px.
        this.width = (int) (fWidth * (rectF.right - left));
        this.height = (int) (fHeight * (rectF.bottom - top));

        return isValid();
    }



    /** 값 초기화. x, y, width, height = 0 */
    public void reset() {
        this.height = 0;
        this.width = 0;
        this.x = 0;
        this.y = 0;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("x: ").append(this.x).append(", ");
        sb.append("y: ").append(this.y).append(", ");
        sb.append("width: ").append(this.width).append(", ");
        sb.append("height: ").append(this.height);
        return sb.toString();

    }


}
