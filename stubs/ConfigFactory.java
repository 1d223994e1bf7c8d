/**
 * Stand-in for the SMS billing SDK's configuration factory, which can't be had here. It builds a
 * GameConfig from its arguments alone: the first two are the A pair, the next two the B pair, and
 * the last one the billing mode. It reads no server and unlocks nothing.
 */
public final class ConfigFactory {
    private ConfigFactory() {
    }

    public static GameConfig create(String titleA, String subtitleA, String titleB, String subtitleB, String mode) {
        return new GameConfig(titleA, subtitleA, titleB, subtitleB, titleA + subtitleA, Integer.parseInt(mode));
    }
}
