/*
 * Public static int resource ids, grouped in an abstract class that serves only as a namespace. As
 * they are not final, each use reads the field at run time. Every value lies between 2131099651
 * (0x7f060003) and 2131099892 (0x7f0600f4).
 */
package app.contact;

// Dimension resource ids, named by their hex value.
public abstract class DimenIds {
  /**
   * 2131099868 minus the 0x7f060000 base of 2131099648 is 220, or 0xdc, which matches the name.
   */
  public static int dimen_7f0600dc = 2131099868;
  
  public static int dimen_7f0600f3 = 2131099891;
  
  public static int dimen_7f0600f4 = 2131099892;
  
  public static int otherBadge = 2131099734;
  
  public static int dimen_7f06005a = 2131099738;
  
  public static int dimen_7f06005e = 2131099742;

  public static int dimen_7f06006d = 2131099757;
  
  public static int dimen_7f06006c = 2131099756;

  public static int dimen_7f060098 = 2131099800;
  
  public static int dimen_7f060083 = 2131099779;
  
  public static int connectedIcon = 2131099651;

  public static int connectedSignal = 2131099652;
  
  public static int disconnectedIcon = 2131099653;

  public static int disconnectedSignal = 2131099654;
  
  public static int ic_overlay_pause = 2131099676;

  public static int ic_overlay_play = 2131099677;
  
  public static int ic_pause = 2131099678;

  public static int ic_play = 2131099679;

  public static int ic_speed_1_5x = 2131099695;

  public static int ic_speed_1x = 2131099696;
  
  public static int ic_speed_2x = 2131099697;

  public static int ic_speed_3x = 2131099698;

  public static int ic_volume_mute = 2131099725;

  public static int ic_volume_on = 2131099728;

  public static int jpegBadge = 2131099732;

  public static int notificationIcon = 2131099733;
}
