package unnamed;

import android.content.Context;

import com.sysalin.app.radio.R;

/**
 * Menu titles and icons, in matching order.
 */
public final class MenuConfig {

    /**
     * Returns the menu labels, in the same order as menuIcons.
     */
    public static String[] getMenuTitles(Context ctx) {
        // Title i pairs with menuIcons[i], and both hold nine entries. Any item must be added or
        // removed at the same position in both. The order follows menuIcons, not the resource
        // numbering, which is why custom_8 comes first.
        return new String[]{
                ctx.getResources().getString(R.string.custom_8),  // update notification
                ctx.getResources().getString(R.string.custom_0),  // about
                ctx.getResources().getString(R.string.custom_1),  // guide
                ctx.getResources().getString(R.string.custom_2),  // app pro
                ctx.getResources().getString(R.string.custom_3),  // feedback
                ctx.getResources().getString(R.string.custom_4),  // rating
                ctx.getResources().getString(R.string.custom_5),  // share
                ctx.getResources().getString(R.string.custom_6),  // contact
                ctx.getResources().getString(R.string.custom_7),  // related apps
        };
    }

    /**
     * Menu icons, in the same order as the titles.
     */
    public static int[] menuIcons = {
            R.drawable.custom_cap_nhat,
            R.drawable.custom_about,
            R.drawable.custom_huongdan_sudung,
            R.drawable.custom_app_pro,
            R.drawable.custom_gop_y,
            R.drawable.custom_rating,
            R.drawable.custom_share,
            R.drawable.custom_lienhe,
            R.drawable.custom_ungdung_lienquan
    };
}
