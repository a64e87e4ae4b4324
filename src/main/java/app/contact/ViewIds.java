/*
 * Holds the numeric view ids that code passes to findViewById, one public static int per view, in
 * an abstract class that is never instantiated and only serves as a namespace. Fields named id_
 * plus hex digits carry their own value in hex; the rest carry a readable name with the same kind
 * of value. Every value lies between 2131165184 and 2131165587, that is 0x7f070000 to 0x7f070193,
 * so all stay positive in a 32-bit int. The fields are not final, so the compiler does not fold
 * them into callers; each use reads the field when it runs, and an assignment to one changes every
 * later lookup.
 */
package app.contact;

// View resource ids; unnamed entries are keyed by their hex value.
public abstract class ViewIds {
  /**
   * 2131165254 minus the base 2131165184 is 70, or 0x46, so this field stands for 0x7f070046. The
   * same subtraction turns any value here into its hex form.
   */
  public static int crossFfpSfp0 = 2131165254;

  public static int crossFfpSfp1 = 2131165255;

  public static int crossFfpSfpGroup = 2131165256;

  public static int crossFfpSfpMenu = 2131165257;

  public static int dateLogoStamp0 = 2131165258;

  public static int dateLogoStamp1 = 2131165259;

  public static int dateLogoStamp2 = 2131165260;

  public static int dateLogoStamp3 = 2131165261;

  public static int dateLogoStampGroup = 2131165262;

  public static int dateLogoStampMenu = 2131165263;

  public static int dateText = 2131165264;

  public static int dcimTab = 2131165265;

  public static int delete_button = 2131165266;
  
  public static int delete_cancel = 2131165267;

  public static int delete_ok = 2131165268;

  public static int deviceTab = 2131165269;

  public static int download_button = 2131165270;

  public static int empty_list = 2131165271;

  public static int fileNameText = 2131165272;

  public static int file_list = 2131165273;

  public static int firstImage = 2131165274;

  public static int fragmentContainer = 2131165275;

  public static int hide_group = 2131165276;

  public static int hide_layout = 2131165277;

  public static int hide_off_button = 2131165278;

  public static int hide_on_button = 2131165279;

  /**
   * 2131165184 is exactly 0x7f070000, the lowest value in this class. The fields are not sorted by
   * value, and since lookups go by field name, their order in the file does not matter.
   */
  public static int actionButton = 2131165184;

  public static int hotBrightnessLayout = 2131165280;

  public static int hotBrightnessMenu = 2131165281;

  public static int hotBrightnessSeekBar = 2131165282;

  public static int hotBrightnessText = 2131165283;

  public static int humidity_seek = 2131165284;

  public static int humidity_text = 2131165285;
  
  public static int infoText = 2131165286;

  public static int iv_play_overlay = 2131165287;

  public static int language0 = 2131165288;

  public static int language1 = 2131165289;

  public static int language2 = 2131165290;

  /**
   * Values need not be consecutive: language2 is 2131165290 and language3 is 2131165294.
   * findViewById matches on the value alone, so each field only has to equal the id of the view it
   * is meant to find.
   */
  public static int language3 = 2131165294;

  public static int language4 = 2131165295;

  public static int language5 = 2131165296;

  public static int language6 = 2131165297;

  public static int languageGroup = 2131165298;

  public static int languageMenu = 2131165300;

  public static int lcdLed0 = 2131165302;

  public static int lcdLed1 = 2131165303;

  public static int lcdLed2 = 2131165309;

  /**
   * 0x7f070080. AboutFragment looks this up in its inflated layout and sets a click listener that
   * opens ContactUsFragment. If the layout has no view with this id, findViewById returns null and
   * setOnClickListener throws a NullPointerException.
   */
  public static int contactUsItem = 2131165312;

  public static int lcdLed3 = 2131165313;

  public static int lcdLed4 = 2131165315;

  public static int lcdLedGroup = 2131165316;

  public static int lcdLedLayout = 2131165317;

  public static int lcdLedMenu = 2131165318;

  public static int lcdLedSeekBar = 2131165319;

  public static int loadingMessage = 2131165320;
  
  public static int loadingSpinner = 2131165321;
  
  public static int localTab = 2131165322;
  
  public static int loopingVideo0 = 2131165323;
  
  public static int loopingVideo1 = 2131165325;
  
  public static int loopingVideo2 = 2131165326;
  
  public static int loopingVideo3 = 2131165327;
  
  public static int loopingVideoGroup = 2131165334;

  public static int loopingVideoMenu = 2131165339;
  
  public static int model_button_0 = 2131165340;
  
  public static int model_button_1 = 2131165341;
  
  public static int model_button_2 = 2131165343;
  
  public static int model_button_3 = 2131165344;
  
  public static int model_button_4 = 2131165345;
  
  public static int model_button_5 = 2131165346;
  
  public static int model_button_6 = 2131165347;
  
  public static int model_button_7 = 2131165348;
  
  public static int model_button_8 = 2131165349;
  
  public static int model_extra_view_1 = 2131165350;
  
  public static int model_extra_view_2 = 2131165351;
  
  public static int model_group = 2131165352;
  
  public static int muzzle_velocity_seek = 2131165353;
  
  public static int muzzle_velocity_text = 2131165357;
  
  public static int optional_row_1 = 2131165358;
  
  public static int optional_row_2 = 2131165359;
  
  public static int optional_row_3 = 2131165361;
  
  public static int photoTab = 2131165362;
  
  public static int pip0 = 2131165363;
  
  public static int pip1 = 2131165364;
  
  public static int pipGroup = 2131165365;
  
  public static int pipMenu = 2131165367;
  
  public static int previewImage = 2131165370;
  
  public static int progressImage = 2131165372;
  
  public static int secondImage = 2131165373;
  
  public static int seekbar = 2131165374;
  
  public static int seekbar_container = 2131165375;
  
  public static int selectButton = 2131165379;
  
  public static int selectCheckBox = 2131165380;
  
  public static int select_checkbox = 2131165381;
  
  public static int send_button = 2131165382;
  
  /**
   * AboutFragment makes the view with this id open the system locale settings through
   * openSettings, falling back to the general settings screen.
   */
  public static int languageItem = 2131165383;
  
  /**
   * AboutFragment stores this view as a TextView and writes the language name into it on each
   * onResume, so the view it names must be a TextView or the assignment fails with a
   * ClassCastException.
   */
  public static int languageText = 2131165384;
  
  public static int shooting_angle_seek = 2131165386;
  
  public static int shooting_angle_text = 2131165387;
  
  public static int sight_height_seek = 2131165388;
  
  public static int sight_height_text = 2131165389;
  
  public static int signalIcon = 2131165390;
  
  public static int soundRecord0 = 2131165391;
  
  public static int soundRecord1 = 2131165392;
  
  public static int soundRecordGroup = 2131165393;
  
  public static int soundRecordMenu = 2131165394;
  
  public static int splashImage = 2131165399;
  
  public static int statusIcon = 2131165400;
  
  public static int statusText = 2131165401;
  
  public static int table_button_0 = 2131165402;
  
  public static int table_button_1 = 2131165403;
  
  public static int table_button_2 = 2131165404;
  
  public static int table_button_3 = 2131165405;
  
  public static int table_button_4 = 2131165406;
  
  public static int table_button_5 = 2131165407;
  
  public static int table_button_6 = 2131165410;
  
  public static int table_group = 2131165411;
  
  public static int table_layout = 2131165412;
  
  public static int temperature_seek = 2131165413;
  
  public static int temperature_text = 2131165414;
  
  public static int thirdImage = 2131165416;
  
  public static int thumbnail = 2131165417;
  
  public static int thumbnailImage = 2131165418;
  
  public static int toolbar = 2131165419;
  
  public static int topMenuBar = 2131165420;
  
  public static int tv_counter = 2131165421;
  
  public static int tv_current_time = 2131165422;
  
  public static int tv_file_name = 2131165425;
  
  public static int tv_total_time = 2131165426;
  
  public static int typeImage = 2131165427;
  
  public static int upload_button = 2131165428;
  
  public static int video_container = 2131165429;

  public static int video_viewer = 2131165435;
  
  public static int view_pager = 2131165436;
  
  public static int wifiSettingsButton = 2131165437;
  
  public static int wind_angle_seek = 2131165439;
  
  public static int wind_angle_text = 2131165440;
  
  public static int wind_velocity_seek = 2131165443;
  
  public static int wind_velocity_text = 2131165444;
  
  public static int yardMetet0 = 2131165445;
  
  public static int yardMetet1 = 2131165446;
  
  public static int yardMetetGroup = 2131165447;
  
  public static int yardMetetMenu = 2131165449;
  
  public static int zero_range_seek = 2131165450;
  
  public static int zero_range_text = 2131165451;
  
  /**
   * 0x7f07010f is 2130706432 (0x7f000000) plus 458752 (0x70000) plus 271 (0x10f), giving
   * 2131165455, the value stored here. Every id_ field follows the same rule.
   */
  public static int id_7f07010f = 2131165455;
  
  public static int id_7f070110 = 2131165456;
  
  public static int id_7f070111 = 2131165457;
  
  public static int id_7f070112 = 2131165458;
  
  public static int id_7f070113 = 2131165459;
  
  public static int id_7f070115 = 2131165461;
  
  public static int id_7f070116 = 2131165462;
  
  /**
   * 2131165463 is 0x7f070117, which is why it sits between id_7f070116 and id_7f070118.
   * AboutFragment opens PrivacyPolicyFragment when the view with this id is clicked.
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
  
  /**
   * No field in this class holds 0x7f070139 to 0x7f07013f; such gaps do not affect lookups made
   * with the fields that are declared.
   */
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
   * 0x7f070176. AboutFragment and UserAgreementFragment both find this view in their own inflated
   * layout, store it as a TextView and set a string resource on it, so each of those layouts needs
   * a TextView with this id.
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
   * 0x7f070182. Clicking the view with this id in AboutFragment hands a new UserAgreementFragment
   * to MainActivity.switchFragment.
   */
  public static int userAgreementItem = 2131165570;
  
  /**
   * UserAgreementFragment stores the view with this id as a LinearLayout, so in its layout this id
   * must belong to a LinearLayout or the assignment throws a ClassCastException.
   */
  public static int contentLayout = 2131165572;
  
  /**
   * AboutFragment writes the app's versionName, or 1.0 when it cannot be read, into the TextView
   * with this id on every onResume.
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
  
  /**
   * 2131165587 is 0x7f070193, the highest value in this class. The readable fields written after
   * it all have lower values, starting from 2131165226.
   */
  public static int id_7f070193 = 2131165587;
  
  public static int barometric_seek = 2131165233;
  
  public static int altitude_text = 2131165232;

  /**
   * 0x7f07002f. AboutFragment opens IntroFragment through MainActivity.switchFragment when the
   * view with this id is clicked.
   */
  public static int introItem = 2131165231;
  
  public static int altitude_seek = 2131165229;
  
  public static int actionMessage = 2131165228;
  
  /**
   * ImageToast casts the view found under this id in its inflated toast layout to ImageView before
   * setting the icon, so that layout must have an ImageView with this id.
   */
  public static int toastIcon = 2131165226;
  
  public static int btn_download = 2131165242;
  
  public static int btn_dialog_delete = 2131165241;
  
  public static int btn_dialog_cancel = 2131165240;
  
  public static int btn_delete = 2131165239;
  
  public static int btn_back = 2131165238;

  public static int bottomMenuBar = 2131165237;
  
  /**
   * 0x7f070034. AboutFragment and UserAgreementFragment both look this up and make a click call
   * the host activity's onBackPressed. A layout without it leaves findViewById returning null and
   * setOnClickListener failing.
   */
  public static int backButton = 2131165236;

  public static int barometric_text = 2131165235;
  
  public static int btn_prev = 2131165245;
  
  public static int btn_speed = 2131165246;
  
  public static int btn_volume = 2131165247;

  public static int bullet_weight_seek = 2131165248;
  
  public static int bullet_weight_text = 2131165249;
  
  public static int closeButton = 2131165250;
  
  public static int coefficient_seek = 2131165251;
  
  public static int coefficient_text = 2131165252;
  
  public static int control_bar = 2131165253;
  
  public static int btn_next = 2131165243;
  
  /**
   * 2131165244 is 0x7f07003c. Like the other btn_ fields here it lies above backButton's
   * 0x7f070034, even though it is written last.
   */
  public static int btn_play_pause = 2131165244;
}
