package app.contact;

// Dimension resource ids, named by their hex value.
public abstract class DimenIds {
  /**
   * Each value is its hex name read as decimal: 0x7f0600dc = 0x7f060000 (2131099648) + 0xdc (220)
   * = 2131099868. Every entry shares the 0x7f06 prefix.
   */
  public static int dimen_7f0600dc = 2131099868;
  
  public static int dimen_7f0600f3 = 2131099891;
  
  public static int dimen_7f0600f4 = 2131099892;
  
  public static int dimen_7f060056 = 2131099734;
  
  public static int dimen_7f06005a = 2131099738;
  
  public static int dimen_7f06005e = 2131099742;

  public static int dimen_7f06006d = 2131099757;
  
  public static int dimen_7f06006c = 2131099756;

  public static int dimen_7f060098 = 2131099800;
  
  public static int dimen_7f060083 = 2131099779;
  
  /**
   * The entries are not in numeric order, and their order has no effect.
   */
  public static int dimen_7f060003 = 2131099651;

  public static int dimen_7f060004 = 2131099652;
  
  public static int dimen_7f060005 = 2131099653;

  public static int dimen_7f060006 = 2131099654;
  
  public static int dimen_7f06001c = 2131099676;

  public static int dimen_7f06001d = 2131099677;
  
  public static int dimen_7f06001e = 2131099678;

  public static int dimen_7f06001f = 2131099679;

  public static int dimen_7f06002f = 2131099695;

  public static int dimen_7f060030 = 2131099696;
  
  public static int dimen_7f060031 = 2131099697;

  public static int dimen_7f060032 = 2131099698;

  public static int dimen_7f06004d = 2131099725;

  public static int dimen_7f060050 = 2131099728;

  public static int dimen_7f060054 = 2131099732;

  public static int dimen_7f060055 = 2131099733;
}
