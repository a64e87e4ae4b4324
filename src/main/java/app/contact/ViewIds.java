package app.contact;

// View resource ids; unnamed entries are keyed by their hex value.
public abstract class ViewIds {
  /**
   * These fields are public static but not final, so they are not compile-time constants. They
   * cannot be switch case labels, and assigning one anywhere changes it for every reader. Every
   * value is 0x7f07xxxx, for example 0x7f070046 = 2131165254.
   */
  public static int id_7f070046 = 2131165254;

  public static int id_7f070047 = 2131165255;

  public static int id_7f070048 = 2131165256;

  public static int id_7f070049 = 2131165257;

  public static int id_7f07004a = 2131165258;

  public static int id_7f07004b = 2131165259;

  public static int id_7f07004c = 2131165260;

  public static int id_7f07004d = 2131165261;

  public static int id_7f07004e = 2131165262;

  public static int id_7f07004f = 2131165263;

  public static int id_7f070050 = 2131165264;

  public static int id_7f070051 = 2131165265;

  public static int id_7f070052 = 2131165266;
  
  public static int id_7f070053 = 2131165267;

  public static int id_7f070054 = 2131165268;

  public static int id_7f070055 = 2131165269;

  public static int id_7f070056 = 2131165270;

  public static int id_7f070057 = 2131165271;

  public static int id_7f070058 = 2131165272;

  public static int id_7f070059 = 2131165273;

  public static int id_7f07005a = 2131165274;

  public static int id_7f07005b = 2131165275;

  public static int id_7f07005c = 2131165276;

  public static int id_7f07005d = 2131165277;

  public static int id_7f07005e = 2131165278;

  public static int id_7f07005f = 2131165279;

  /**
   * This is the base of the range: 0x7f070000 = 2131165184. Any entry here is 2131165184 plus its
   * last four hex digits.
   */
  public static int id_7f070000 = 2131165184;

  public static int id_7f070060 = 2131165280;

  public static int id_7f070061 = 2131165281;

  public static int id_7f070062 = 2131165282;

  public static int id_7f070063 = 2131165283;

  public static int id_7f070064 = 2131165284;

  public static int id_7f070065 = 2131165285;
  
  public static int id_7f070066 = 2131165286;

  public static int id_7f070067 = 2131165287;

  public static int id_7f070068 = 2131165288;

  public static int id_7f070069 = 2131165289;

  public static int id_7f07006a = 2131165290;

  /**
   * Lookups use the number, not the field name. Renaming a field keeps lookups working; changing
   * its value does not.
   */
  public static int id_7f07006e = 2131165294;

  public static int id_7f07006f = 2131165295;

  public static int id_7f070070 = 2131165296;

  public static int id_7f070071 = 2131165297;

  public static int id_7f070072 = 2131165298;

  public static int id_7f070074 = 2131165300;

  public static int id_7f070076 = 2131165302;

  public static int id_7f070077 = 2131165303;

  public static int id_7f07007d = 2131165309;

  /**
   * 0x7f070080 (2131165184 + 128). AboutFragment looks this up as a LinearLayout. If no view in
   * its layout has this id, findViewById returns null and setting the click listener throws.
   */
  public static int contactUsItem = 2131165312;

  public static int id_7f070081 = 2131165313;

  public static int id_7f070083 = 2131165315;

  public static int id_7f070084 = 2131165316;

  public static int id_7f070085 = 2131165317;

  public static int id_7f070086 = 2131165318;

  public static int id_7f070087 = 2131165319;

  public static int id_7f070088 = 2131165320;
  
  public static int id_7f070089 = 2131165321;
  
  public static int id_7f07008a = 2131165322;
  
  public static int id_7f07008b = 2131165323;
  
  public static int id_7f07008d = 2131165325;
  
  public static int id_7f07008e = 2131165326;
  
  public static int id_7f07008f = 2131165327;
  
  public static int id_7f070096 = 2131165334;

  public static int id_7f07009b = 2131165339;
  
  public static int id_7f07009c = 2131165340;
  
  public static int id_7f07009d = 2131165341;
  
  public static int id_7f07009f = 2131165343;
  
  public static int id_7f0700a0 = 2131165344;
  
  public static int id_7f0700a1 = 2131165345;
  
  public static int id_7f0700a2 = 2131165346;
  
  public static int id_7f0700a3 = 2131165347;
  
  public static int id_7f0700a4 = 2131165348;
  
  public static int id_7f0700a5 = 2131165349;
  
  public static int id_7f0700a6 = 2131165350;
  
  public static int id_7f0700a7 = 2131165351;
  
  public static int id_7f0700a8 = 2131165352;
  
  public static int id_7f0700a9 = 2131165353;
  
  public static int id_7f0700ad = 2131165357;
  
  public static int id_7f0700ae = 2131165358;
  
  public static int id_7f0700af = 2131165359;
  
  public static int id_7f0700b1 = 2131165361;
  
  public static int id_7f0700b2 = 2131165362;
  
  public static int id_7f0700b3 = 2131165363;
  
  public static int id_7f0700b4 = 2131165364;
  
  public static int id_7f0700b5 = 2131165365;
  
  public static int id_7f0700b7 = 2131165367;
  
  public static int id_7f0700ba = 2131165370;
  
  public static int id_7f0700bc = 2131165372;
  
  public static int id_7f0700bd = 2131165373;
  
  public static int id_7f0700be = 2131165374;
  
  public static int id_7f0700bf = 2131165375;
  
  public static int id_7f0700c3 = 2131165379;
  
  public static int id_7f0700c4 = 2131165380;
  
  public static int id_7f0700c5 = 2131165381;
  
  public static int id_7f0700c6 = 2131165382;
  
  /**
   * 0x7f0700c7. AboutFragment casts this to LinearLayout, so the matching view must be one or the
   * cast throws ClassCastException.
   */
  public static int languageItem = 2131165383;
  
  /**
   * 0x7f0700c8. On every resume, AboutFragment writes MainActivity.getLanguageName() into this
   * view.
   */
  public static int languageText = 2131165384;
  
  public static int id_7f0700ca = 2131165386;
  
  public static int id_7f0700cb = 2131165387;
  
  public static int id_7f0700cc = 2131165388;
  
  public static int id_7f0700cd = 2131165389;
  
  public static int id_7f0700ce = 2131165390;
  
  public static int id_7f0700cf = 2131165391;
  
  public static int id_7f0700d0 = 2131165392;
  
  public static int id_7f0700d1 = 2131165393;
  
  public static int id_7f0700d2 = 2131165394;
  
  public static int id_7f0700d7 = 2131165399;
  
  public static int id_7f0700d8 = 2131165400;
  
  public static int id_7f0700d9 = 2131165401;
  
  public static int id_7f0700da = 2131165402;
  
  public static int id_7f0700db = 2131165403;
  
  public static int id_7f0700dc = 2131165404;
  
  public static int id_7f0700dd = 2131165405;
  
  public static int id_7f0700de = 2131165406;
  
  public static int id_7f0700df = 2131165407;
  
  public static int id_7f0700e2 = 2131165410;
  
  public static int id_7f0700e3 = 2131165411;
  
  public static int id_7f0700e4 = 2131165412;
  
  public static int id_7f0700e5 = 2131165413;
  
  public static int id_7f0700e6 = 2131165414;
  
  public static int id_7f0700e8 = 2131165416;
  
  public static int id_7f0700e9 = 2131165417;
  
  public static int id_7f0700ea = 2131165418;
  
  public static int id_7f0700eb = 2131165419;
  
  public static int id_7f0700ec = 2131165420;
  
  public static int id_7f0700ed = 2131165421;
  
  public static int id_7f0700ee = 2131165422;
  
  public static int id_7f0700f1 = 2131165425;
  
  public static int id_7f0700f2 = 2131165426;
  
  public static int id_7f0700f3 = 2131165427;
  
  public static int id_7f0700f4 = 2131165428;
  
  public static int id_7f0700f5 = 2131165429;

  public static int id_7f0700fb = 2131165435;
  
  public static int id_7f0700fc = 2131165436;
  
  public static int id_7f0700fd = 2131165437;
  
  public static int id_7f0700ff = 2131165439;
  
  public static int id_7f070100 = 2131165440;
  
  public static int id_7f070103 = 2131165443;
  
  public static int id_7f070104 = 2131165444;
  
  public static int id_7f070105 = 2131165445;
  
  public static int id_7f070106 = 2131165446;
  
  public static int id_7f070107 = 2131165447;
  
  public static int id_7f070109 = 2131165449;
  
  public static int id_7f07010a = 2131165450;
  
  public static int id_7f07010b = 2131165451;
  
  public static int id_7f07010f = 2131165455;
  
  public static int id_7f070110 = 2131165456;
  
  public static int id_7f070111 = 2131165457;
  
  public static int id_7f070112 = 2131165458;
  
  public static int id_7f070113 = 2131165459;
  
  public static int id_7f070115 = 2131165461;
  
  public static int id_7f070116 = 2131165462;
  
  /**
   * 0x7f070117 (2131165184 + 279). AboutFragment also casts this to LinearLayout.
   */
  public static int privacyPolicyItem = 2131165463;
  
  public static int id_7f070118 = 2131165464;
  
  public static int id_7f07011a = 2131165466;
  
  public static int id_7f07011b = 2131165467;
  
  public static int id_7f07011c = 2131165468;
  
  public static int id_7f07011d = 2131165469;
  
  public static int id_7f07011e = 2131165470;
  
  public static int id_7f07011f = 2131165471;
  
  public static int id_7f070120 = 2131165472;
  
  public static int id_7f070122 = 2131165474;
  
  public static int id_7f070123 = 2131165475;
  
  public static int id_7f070127 = 2131165479;
  
  public static int id_7f070128 = 2131165480;
  
  public static int id_7f070129 = 2131165481;
  
  public static int id_7f07012a = 2131165482;
  
  public static int id_7f07012b = 2131165483;
  
  public static int id_7f07012c = 2131165484;
  
  public static int id_7f07012d = 2131165485;
  
  public static int id_7f07012e = 2131165486;
  
  public static int id_7f07012f = 2131165487;
  
  public static int id_7f070130 = 2131165488;
  
  public static int id_7f070131 = 2131165489;
  
  public static int id_7f070132 = 2131165490;
  
  public static int id_7f070133 = 2131165491;
  
  public static int id_7f070134 = 2131165492;
  
  public static int id_7f070135 = 2131165493;
  
  public static int id_7f070136 = 2131165494;
  
  public static int id_7f070137 = 2131165495;
  
  public static int id_7f070138 = 2131165496;
  
  public static int id_7f070140 = 2131165504;
  
  public static int id_7f070141 = 2131165505;
  
  public static int id_7f070143 = 2131165507;
  
  public static int id_7f070144 = 2131165508;
  
  public static int id_7f070145 = 2131165509;
  
  public static int id_7f070146 = 2131165510;
  
  public static int id_7f070147 = 2131165511;
  
  public static int id_7f070148 = 2131165512;
  
  public static int id_7f070149 = 2131165513;
  
  public static int id_7f07014b = 2131165515;
  
  public static int id_7f07014c = 2131165516;
  
  public static int id_7f07014d = 2131165517;
  
  public static int id_7f07014e = 2131165518;
  
  public static int id_7f07014f = 2131165519;

  public static int id_7f070150 = 2131165520;
  
  public static int id_7f070151 = 2131165521;
  
  public static int id_7f070152 = 2131165522;
  
  public static int id_7f070154 = 2131165524;
  
  public static int id_7f070155 = 2131165525;
  
  public static int id_7f070156 = 2131165526;
  
  public static int id_7f07015d = 2131165533;
  
  public static int id_7f07016f = 2131165551;

  public static int id_7f070174 = 2131165556;
  
  /**
   * 0x7f070176. AboutFragment and UserAgreementFragment both use this id, so both layouts must
   * give their title view this same id.
   */
  public static int titleText = 2131165558;
  
  public static int id_7f070177 = 2131165559;

  public static int id_7f070179 = 2131165561;
  
  public static int id_7f07017a = 2131165562;
  
  public static int id_7f07017b = 2131165563;
  
  public static int id_7f07017c = 2131165564;
  
  public static int id_7f07017d = 2131165565;
  
  public static int id_7f07017e = 2131165566;

  public static int id_7f070180 = 2131165568;
  
  public static int id_7f070181 = 2131165569;
  
  /**
   * 0x7f070182. This is a LinearLayout row in the about layout.
   */
  public static int userAgreementItem = 2131165570;
  
  /**
   * 0x7f070184. UserAgreementFragment looks this up in its own layout.
   */
  public static int contentLayout = 2131165572;
  
  /**
   * 0x7f070186. It receives the package versionName, or "1.0" when that cannot be read.
   */
  public static int versionText = 2131165574;
  
  public static int id_7f070187 = 2131165575;

  public static int id_7f070188 = 2131165576;
  
  public static int id_7f07018a = 2131165578;
  
  public static int id_7f07018b = 2131165579;
  
  public static int id_7f07018c = 2131165580;
  
  public static int id_7f07018d = 2131165581;
  
  public static int id_7f07018e = 2131165582;

  public static int id_7f07018f = 2131165583;
  
  public static int id_7f070190 = 2131165584;

  public static int id_7f070191 = 2131165585;
  
  public static int id_7f070193 = 2131165587;
  
  /**
   * From here on the values drop back below 0x7f070046. Position in the class has no effect on
   * lookups.
   */
  public static int id_7f070031 = 2131165233;
  
  public static int id_7f070030 = 2131165232;

  /**
   * 0x7f07002f (2131165184 + 47). This is a LinearLayout row in the about layout.
   */
  public static int introItem = 2131165231;
  
  public static int id_7f07002d = 2131165229;
  
  public static int id_7f07002c = 2131165228;
  
  /**
   * 0x7f07002a. ImageToast casts this to ImageView, so the toast layout must hold an ImageView
   * with this id.
   */
  public static int toastIcon = 2131165226;
  
  public static int id_7f07003a = 2131165242;
  
  public static int id_7f070039 = 2131165241;
  
  public static int id_7f070038 = 2131165240;
  
  public static int id_7f070037 = 2131165239;
  
  public static int id_7f070036 = 2131165238;

  public static int id_7f070035 = 2131165237;
  
  /**
   * 0x7f070034 (2131165184 + 52). Both fragments cast this to ImageButton and call onBackPressed
   * from its click.
   */
  public static int backButton = 2131165236;

  public static int id_7f070033 = 2131165235;
  
  public static int id_7f07003d = 2131165245;
  
  public static int id_7f07003e = 2131165246;
  
  public static int id_7f07003f = 2131165247;

  public static int id_7f070040 = 2131165248;
  
  public static int id_7f070041 = 2131165249;
  
  public static int id_7f070042 = 2131165250;
  
  public static int id_7f070043 = 2131165251;
  
  public static int id_7f070044 = 2131165252;
  
  public static int id_7f070045 = 2131165253;
  
  /**
   * This entry sits after 0x7f070045 but decodes by the same rule: 2131165184 + 59 = 2131165243.
   */
  public static int id_7f07003b = 2131165243;
  
  public static int id_7f07003c = 2131165244;
}
