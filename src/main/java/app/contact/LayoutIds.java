/*
 * Layout resource ids handed to LayoutInflater.inflate: AboutFragment uses fragmentAbout,
 * ImageToast uses toastLayout and UserAgreementFragment uses fragmentUserAgreement. Values run in
 * ascending order from 2131296256 (0x7f090000) to 2131296320 (0x7f090040).
 */
package app.contact;

// Layout resource ids; unnamed entries are keyed by their hex value.
public abstract class LayoutIds
{
  public static int fragmentAbout = 2131296256;

  public static int actionDialog = 2131296257;

  public static int toastLayout = 2131296258;

  public static int alert_dialog_ok_cancel = 2131296259;

  public static int contactUsFragment = 2131296261;

  public static int dialog_delete_confirm = 2131296262;

  public static int file_browser = 2131296265;

  public static int fragmentNetworkState = 2131296267;
  
  public static int fragment_local_photo_browser = 2131296270;

  public static int loadingDialog = 2131296271;

  public static int mainLayout = 2131296272;

  public static int photoGallery = 2131296275;

  public static int photoItem = 2131296276;

  public static int splashLayout = 2131296281;
  
  public static int thumbnailItem = 2131296282;

  /**
   * 2131296284 less 2131296256 is 28, or 0x1c, which gives the hex in the field's name.
   */
  public static int layout_7f09001c = 2131296284;

  public static int layout_7f09002d = 2131296301;

  public static int layout_7f09002e = 2131296302;

  public static int layout_7f090033 = 2131296307;
  
  public static int layout_7f09003a = 2131296314;

  public static int layout_7f09003e = 2131296318;

  public static int fragmentUserAgreement = 2131296320;
}
