package talvatra;

import com.miratra.talvatra.ResourceIcons;

/**
 * Start-up step for the dialog decorations; its instance gives the header image dialogs show when
 * they have none of their own (the 48 pixel program symbol).
 */
public final class ColorsInit {
    private static ColorsInit instance;

    private ColorsInit() {
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new ColorsInit();
        }
    }

    public static synchronized ColorsInit getInstance() {
        init();
        return instance;
    }

    public Badge getHeaderImage() {
        return new ImageBadge(ResourceIcons.getSymbol48Image());
    }
}
