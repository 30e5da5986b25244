package essclib.pingan.ai.request.biap;

/**
 * Stand-in (stubs/) for the e-card signing SDK's settings: the address of its main page, which is
 * not here.
 */
public class Biap {

    private static final Biap INSTANCE = new Biap();

    public static Biap getInstance() {
        return INSTANCE;
    }

    public String getMainUrl() {
        return "essc:main";
    }
}
