package app.contact;

// Further resource ids, named by their hex value.
public abstract class MiscIds {
    /**
     * These use type byte 0x0d: 0x7f0d0002 = 2131558402 and 0x7f0d0012 = 2131558418.
     */
    public static int actionDialog = 2131558402;

    public static int loadingDialog = 2131558418;
}
