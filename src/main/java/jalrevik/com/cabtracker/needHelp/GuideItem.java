package jalrevik.com.cabtracker.needHelp;

/**
 * One entry of the what's-new list: an icon, a title and a text, all resource ids.
 */
public final class GuideItem {
    private final int icon;
    private final int title;
    private final int text;

    /**
     * All three are resource ids, passed straight to setImageResource and setText.
     */
    public GuideItem(int icon, int title, int text) {
        this.icon = icon;
        this.title = title;
        this.text = text;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final int getTitle() {
        return this.title;
    }

    public final int getText() {
        return this.text;
    }
}
