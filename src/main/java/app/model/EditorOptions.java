package app.model;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import frames.GifFileSet;
import app.util.GifMediaHelper;

import com.garrevo.minigif.bean.GifFileBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable editor state; setters store values as given, except setCropRect, setTitle and
 * setTypeface.
 */
public class EditorOptions {

    // 기본 텍스트 위치
    public static int defaultTextGravity = 51;

    private GifFileSet gifInfo;

    /**
     * Final list: setRemovedFrames copies into it and getRemovedFrames returns this same list, so
     * callers' edits change it directly.
     */
    private final List removedFrames = new ArrayList(); // 삭제할 프레임 리스트

    private int resizeWidth;
    private int resizeHeight;

    private int height; // 이미지 높이
    private int width;  // 이미지 폭

    private float scale;

    private float speed;
    private String title;

    private int textSize;
    private Typeface typeface;  // 폰트

    private int textGravity;    // 텍스트 위치
    private int textColor;  // 텍스트 색상

    /**
     * Final; setPoint copies coordinates into it and getPoint returns it directly.
     */
    private final PointF point;

    private boolean mergeDelays;
    private boolean textEnabled;  // 텍스트 추가 여부 (default = false)
    private float quality;

    private boolean watermarkVisible;
    /**
     * Final; setCropRect copies into it and getCropRect returns it directly.
     */
    private final RectF cropRect; // 크롭 상태 (left, top, right, bottom)
    private float colorRatio;   // 색상 수 비율 (default = 0.6f)
    private boolean cropped;  // 크롭 여부 (default = false)

    private boolean resizeEnabled;
    private int textStyle;

    private boolean textShadow;
    private int colorCount; // 색상 수 (default = 0)




    public EditorOptions() {
        this.mergeDelays = true;
        this.scale = 1.0f;
        this.cropRect = new RectF();
        this.cropped = false;
        this.speed = 1.0f;

        this.quality = 0.9609375f;
        this.colorRatio = 0.6f;
        this.colorCount = 0;
        this.resizeEnabled = false;
        this.watermarkVisible = true;
        this.textEnabled = false;
        this.title = "";
        this.textSize = 72;
        this.textShadow = true;
        // Starts at 80, not defaultTextGravity, so isTextGravityDefault is false until
        // resetTextGravity or a matching setTextGravity.
        this.textGravity = 80;
        this.textStyle = 1;
        this.point = new PointF();
        // -1 is white (0xFFFFFFFF).
        this.textColor = -1;
        this.typeface = Typeface.DEFAULT;
        // -1 makes loadDimensions read the size from the bean on its first call.
        this.width = -1;
        this.height = -1;
    }



    /**
     * @return 색상 수가 2 이상인지 여부
     */
    public boolean hasEnoughColors() {
        return this.colorCount >= 2;
    }


    /**
     * @return textShadow
     */
    public boolean hasTextShadow() {
        return this.textShadow;
    }


    /**
     * 크기 조정 사용 여부와 폭, 높이 설정
     */
    public void setResize(boolean resizeEnabled, int resizeWidth, int resizeHeight) {
        this.resizeEnabled = resizeEnabled;
        this.resizeWidth = resizeWidth;
        this.resizeHeight = resizeHeight;
    }


    /**
     * 텍스트 추가 여부 업데이트 (true = 텍스트 추가)
     */
    public void setTextEnabled(boolean textEnabled) {
        this.textEnabled = textEnabled;
    }


    /**
     * 워터마크 표시 여부 설정
     */
    public void setWatermarkVisible(boolean visible) {
        this.watermarkVisible = visible;
    }


    /**
     * 색상 수 비율 설정 (기본값 0.6f)
     */
    public void setColorRatio(float value) {
        this.colorRatio = value;
    }


    /**
     * 크롭 영역을 설정하고 크롭 여부를 true로 설정 (null은 무시)
     */
    public void setCropRect(RectF value) {
        if (value != null) {
            // Values are copied, so later changes to the argument do not affect cropRect; on null,
            // cropped stays unchanged.
            this.cropRect.set(value);
            setCropped(true);
        }
    }


    /**
     * 이미지 크롭 사용여부 설정 업데이트(true = 크롭 하기 위해 설정)
     */
    public void setCropped(boolean b) {
        this.cropped = b;
    }


    /**
     * 텍스트 위치 초기화 = defaultTextGravity;
     */
    public void resetTextGravity() {
        this.textGravity = defaultTextGravity;
    }


    /**
     * GIF 정보 설정
     */
    public void setGifInfo(GifFileSet gifInfo) {
        this.gifInfo = gifInfo;
    }




    /**
     * 삭제할 프레임의 지연을 다음 프레임에 합칠지 설정
     */
    public void setMergeDelays(boolean mergeDelays) {
        this.mergeDelays = mergeDelays;
    }


    /**
     * 색상 수 설정 (기본값 0)
     */
    public void setColorCount(int colorCount) {
        this.colorCount = colorCount;
    }


    /**
     * 이미지 높이 업데이트
     */
    public void setHeight(int height) {
        this.height = height;
    }


    /**
     * 이미지 폭 업데이트
     */
    public void setWidth(int width) {
        this.width = width;
    }


    /**
     * 속도 업데이트
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }


    /**
     * 품질 설정 (기본값 0.9609375f)
     */
    public void setQuality(float quality) {
        this.quality = quality;
    }


    /**
     * 배율 설정
     */
    public void setScale(float f) {
        this.scale = f;
    }



    /**
     * 삭제할 프레임 리스트를 교체 (null이면 비움)
     */
    public void setRemovedFrames(List list) {
        this.removedFrames.clear();
        if (list != null) {
            // Contents are copied, so later changes to the argument list are not seen here.
            this.removedFrames.addAll(list);
        }
    }



    /**
     * 제목 설정 (빈 값은 무시)
     */
    public void setTitle(String title) {
        // TextUtils.isEmpty is also true for null, so title never becomes null through this
        // setter.
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
    }


    /**
     * 텍스트 색상 설정
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }



    /**
     * 폰트 설정
     */
    public void setTypeface(Typeface typeface) {
        if (typeface != null) {
            this.typeface = typeface;
        }
    }



    /**
     * 텍스트 위치 변경
     */
    public void setTextGravity(int textGravity) {
        this.textGravity = textGravity;
    }



    /**
     * 위치 설정
     */
    public void setPoint(PointF point) {
        // Copies x and y; a null argument throws NullPointerException.
        this.point.set(point);
    }



    /**
     * 텍스트 그림자 설정
     */
    public void setTextShadow(boolean textShadow) {
        this.textShadow = textShadow;
    }


    /**
     * 텍스트 크기 설정 (기본값 72)
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }


    /**
     * 텍스트 스타일 설정
     */
    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }



    /**
     * 폭이나 높이가 없으면 bean에서 읽어옴 (필요하면 먼저 크기를 불러옴)
     */
    public void loadDimensions(Context context, GifFileBean bean) {
        // Values below 1, including the initial -1, trigger loading; once both are positive the
        // bean is not read again.
        if (this.width < 1 || this.height < 1) {
            // The size is loaded only when the bean lacks it; bean must not be null.
            if (!bean.hasSize()) {
                GifMediaHelper.loadImageSize(context, bean);
            }
            this.width = bean.getWidth();
            this.height = bean.getHeight();
        }
    }


    /**
     * 크기 조정 높이
     */
    public int getResizeHeight() {
        return this.resizeHeight;
    }


    /**
     * 크기 조정 폭
     */
    public int getResizeWidth() {
        return this.resizeWidth;
    }



    public int getMaxColorNum() {
        if (!hasEnoughColors()) {
            // Throws when colorCount is below 2, which includes the default 0; check
            // hasEnoughColors first.
            throw new IllegalStateException("MaxColorNum is invalid.");
        }
        // colorCount scaled by colorRatio, clamped to 2..255: 100 * 0.6 = 60, 1000 * 0.6 = 600 ->
        // 255, 2 * 0.6 = 1.2 -> 1 -> 2.
        return Math.min(255, Math.max(2, (int) ((float) this.colorCount * this.colorRatio)));
    }



    /**
     * @return colorRatio
     */
    public float getColorRatio() {
        return this.colorRatio;
    }


    /**
     * @return 크롭 영역
     */
    public RectF getCropRect() {
        // Returns the internal rectangle, so changes made by the caller alter the stored crop.
        return this.cropRect;
    }



    public GifFileSet getGifInfo() {
        return this.gifInfo;
    }


    /**
     * 이미지 높이
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * 이미지 폭
     */
    public int getWidth() {
        return this.width;
    }

    public float getSpeed() {
        return this.speed;
    }
    public float getQuality() {
        return this.quality;
    }
    public float getScale() {
        return this.scale;
    }
    public List getRemovedFrames() {
        return this.removedFrames;
    }

    public String getTitle() {
        return this.title;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

    public int getTextGravity() {
        return this.textGravity;
    }

    public PointF getPoint() {
        return this.point;
    }
    public int getTextSize() {
        return this.textSize;
    }
    public int getTextStyle() {
        return this.textStyle;
    }
    public boolean isResizeEnabled() {
        return this.resizeEnabled;
    }

    public boolean isTextEnabled() {
        return this.textEnabled;
    }
    public boolean hasWatermark() {
        return false;
    }

    public boolean isCropped() {
        return this.cropped;
    }


    /**
     * 텍스트 위치가 기본 위치인지 체크
     */
    public boolean isTextGravityDefault() {
        return this.textGravity == defaultTextGravity;
    }

    public boolean shouldMergeDelays() {
        return this.mergeDelays;
    }

}
