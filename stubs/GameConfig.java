/**
 * Stand-in for the SMS billing SDK's configuration object, which can't be had here. It only holds
 * the values ConfigFactory.create was given; nothing is sent or charged through it.
 */
public final class GameConfig {
    private final String titleA;
    private final String subtitleA;
    private final String titleB;
    private final String subtitleB;
    private final String text;
    private final int mode;

    GameConfig(String titleA, String subtitleA, String titleB, String subtitleB, String text, int mode) {
        this.titleA = titleA;
        this.subtitleA = subtitleA;
        this.titleB = titleB;
        this.subtitleB = subtitleB;
        this.text = text;
        this.mode = mode;
    }

    public String getTitleA() {
        return titleA;
    }

    public String getSubtitleA() {
        return subtitleA;
    }

    public String getTitleB() {
        return titleB;
    }

    public String getSubtitleB() {
        return subtitleB;
    }

    public String getText() {
        return text;
    }

    public int getMode() {
        return mode;
    }
}
