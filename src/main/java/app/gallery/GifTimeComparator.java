/*
 * Orders GIF beans by modification time, oldest first, through one shared stateless instance.
 */
package app.gallery;

import com.garrevo.minigif.bean.GifFileBean;

import java.util.Comparator;

// 按修改时间比较
public class GifTimeComparator implements Comparator<GifFileBean> {
    public static final GifTimeComparator INSTANCE = new GifTimeComparator();

    // 防止构造函数外部使用
    private GifTimeComparator() {

    }

    @Override
    public int compare(GifFileBean o1, GifFileBean o2) {
        return compareTime(o1,  o2);
    }

    public int compareTime(GifFileBean o1, GifFileBean o2) {
        // Takes the sign of the difference, so the result is always -1, 0 or 1; times 500 and 200
        // give a diff of 300 and return 1.
        long diff = o1.getModified() - o2.getModified();
        if (diff > 0) {
            return 1;
        } else if (diff < 0) {
            return -1;
        }
        return 0;
    }
}
