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

    // 기본 품질
    public static int defaultQuality = 51;

    private GifFileSet callback;

    /**
     * Final list: setItems copies into it and getItems returns this same list, so callers' edits
     * change it directly.
     */
    private final List items = new ArrayList(); // 항목 리스트

    private int offsetX;
    private int offsetY;

    private int height; // 이미지 높이
    private int width;  // 이미지 폭

    private float scale;

    private float zoom;
    private String title;

    private int dpi;
    private Typeface typeface;  // 폰트

    private int quality;    // 품질
    private int selectedIndex;  // 선택된 아이템 인덱스

    /**
     * Final; setPoint copies coordinates into it and getPoint returns it directly.
     */
    private final PointF point;

    private boolean enabled;
    private boolean flipped;  // 좌우 반전 상태 (default = false)
    private float frameRatio;

    private boolean gridVisible;
    /**
     * Final; setCropRect copies into it and getCropRect returns it directly.
     */
    private final RectF cropRect; // 크롭 상태 (left, top, right, bottom)
    private float colorRatio;   // 색상 수 비율 (default = 0.6f)
    private boolean cropped;  // 크롭 여부 (default = false)

    private boolean offsetEnabled;
    private int sampleSize;

    private boolean showHints;
    private int colorCount; // 색상 수 (default = 0)




    public EditorOptions() {
        this.enabled = true;
        this.scale = 1.0f;
        this.cropRect = new RectF();
        this.cropped = false;
        this.zoom = 1.0f;

        this.frameRatio = 0.9609375f;
        this.colorRatio = 0.6f;
        this.colorCount = 0;
        this.offsetEnabled = false;
        this.gridVisible = true;
        this.flipped = false;
        this.title = "";
        this.dpi = 72;
        this.showHints = true;
        // Starts at 80, not defaultQuality, so isQualityDefault is false until resetQuality or a
        // matching setQuality.
        this.quality = 80;
        this.sampleSize = 1;
        this.point = new PointF();
        // Starts at -1, outside any valid list index.
        this.selectedIndex = -1;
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
     * @return showHints
     */
    public boolean isShowHints() {
        return this.showHints;
    }


    /**
     * 오프셋 사용 여부와 오프셋 값 설정
     */
    public void setOffset(boolean offsetEnabled, int offsetX, int offsetY) {
        this.offsetEnabled = offsetEnabled;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }


    /**
     * 이미지 좌우 변경 여부 업데이트 (true = 반전 상태)
     */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }


    /**
     * 그리드 표시 여부 설정
     */
    public void setGridVisible(boolean visible) {
        this.gridVisible = visible;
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
     * 품질값 초기화 = defaultQuality;
     */
    public void resetQuality() {
        this.quality = defaultQuality;
    }


    /**
     * 콜백 설정
     */
    public void setCallback(GifFileSet callback) {
        this.callback = callback;
    }




    /**
     * 활성 여부 설정
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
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
     * 이미지 확대/축소 업데이트
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }


    /**
     * 프레임 비율 설정 (기본값 0.9609375f)
     */
    public void setFrameRatio(float frameRatio) {
        this.frameRatio = frameRatio;
    }


    /**
     * 배율 설정
     */
    public void setScale(float f) {
        this.scale = f;
    }



    /**
     * 항목 리스트를 교체 (null이면 비움)
     */
    public void setItems(List list) {
        this.items.clear();
        if (list != null) {
            // Contents are copied, so later changes to the argument list are not seen here.
            this.items.addAll(list);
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
     * 선택된 아이템 인덱스 설정
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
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
     * 품질변경
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }



    /**
     * 위치 설정
     */
    public void setPoint(PointF point) {
        // Copies x and y; a null argument throws NullPointerException.
        this.point.set(point);
    }



    /**
     * showHints 설정
     */
    public void setShowHints(boolean showHints) {
        this.showHints = showHints;
    }


    /**
     * dpi 설정 (기본값 72)
     */
    public void setDpi(int dpi) {
        this.dpi = dpi;
    }


    /**
     * 샘플 크기 설정
     */
    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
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
     * y 오프셋
     */
    public int getOffsetY() {
        return this.offsetY;
    }


    /**
     * x 오프셋
     */
    public int getOffsetX() {
        return this.offsetX;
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



    public GifFileSet getCallback() {
        return this.callback;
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

    public float getZoom() {
        return this.zoom;
    }
    public float getFrameRatio() {
        return this.frameRatio;
    }
    public float getScale() {
        return this.scale;
    }
    public List getItems() {
        return this.items;
    }

    public String getTitle() {
        return this.title;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

    public int getQuality() {
        return this.quality;
    }

    public PointF getPoint() {
        return this.point;
    }
    public int getDpi() {
        return this.dpi;
    }
    public int getSampleSize() {
        return this.sampleSize;
    }
    public boolean isOffsetEnabled() {
        return this.offsetEnabled;
    }

    public boolean isFlipped() {
        return this.flipped;
    }
    public boolean isReady() {
        return false;
    }

    public boolean isCropped() {
        return this.cropped;
    }


    /**
     * 품질이 기본 품질인지 체크
     */
    public boolean isQualityDefault() {
        return this.quality == defaultQuality;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

}
