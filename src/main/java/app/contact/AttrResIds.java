package app.contact;

// Colour resource ids, named by their use.
public abstract class AttrResIds {
  /**
   * 0x7f040000 = 2130968576 is the base of the colour range. The network screen's action button
   * takes this colour while Wi-Fi is connected.
   */
  public static int attrIdFirst = 2130968576;

  /**
   * 0x7f040001. The status bar, and the action button while Wi-Fi is disconnected.
   */
  public static int attrIdSecond = 2130968577;
}
