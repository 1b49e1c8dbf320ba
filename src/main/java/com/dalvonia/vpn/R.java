package com.dalvonia.vpn;

public final class R {
    private R() {}
    public static final class color {
        private color() {}

        public static int apple_blue = 0x7f05001d;
        public static int apple_gray = 0x7f05001e;
        public static int apple_silver = 0x7f05001f;
        public static int background_dark = 0x7f050020;
        public static int bg_ambient_glow = 0x7f050025;
        public static int bg_card_surface = 0x7f050026;
        public static int bg_deep_space = 0x7f050027;
        public static int bg_glass_frost = 0x7f050028;
        public static int bg_icon_card = 0x7f050029;
        public static int bg_sidebar_black = 0x7f05002a;
        public static int bg_surface_elevated = 0x7f05002b;
        public static int black = 0x7f05002c;
        public static int card_stroke = 0x7f050037;
        public static int card_stroke_bright = 0x7f050038;
        public static int cool_slate = 0x7f050048;
        public static int deep_charcoal = 0x7f050049;
        public static int electric_magenta = 0x7f050074;
        public static int error_red = 0x7f050077;
        public static int glass_stroke = 0x7f05007a;
        public static int glass_stroke_thin = 0x7f05007b;
        public static int glow_cyan_ambient = 0x7f05007c;
        public static int glow_magenta_ambient = 0x7f05007d;
        public static int gradient_cyan = 0x7f05007e;
        public static int gradient_magenta = 0x7f05007f;
        public static int gradient_purple = 0x7f050080;
        public static int ic_launcher_background = 0x7f050083;
        public static int neon_cyan = 0x7f05030f;
        public static int neon_green = 0x7f050310;
        public static int neon_lime = 0x7f050311;
        public static int surface_dark = 0x7f050322;
        public static int text_hint = 0x7f050329;
        public static int text_primary = 0x7f05032a;
        public static int text_secondary = 0x7f05032b;
        public static int white = 0x7f05032e;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_ambient_glow = 0x7f07007f;
        public static int bg_animated_gradient = 0x7f070080;
        public static int bg_apple_button = 0x7f070081;
        public static int bg_apple_card = 0x7f070082;
        public static int bg_btn_cyber = 0x7f070083;
        public static int bg_btn_neon = 0x7f070084;
        public static int bg_btn_neon_pressed = 0x7f070085;
        public static int bg_connect_button = 0x7f070086;
        public static int bg_cyberpunk = 0x7f070087;
        public static int bg_drawer_neon = 0x7f070088;
        public static int bg_glass_button = 0x7f070089;
        public static int bg_glass_card = 0x7f07008a;
        public static int bg_glass_input = 0x7f07008b;
        public static int bg_gradient_overlay = 0x7f07008c;
        public static int bg_icon_card = 0x7f07008d;
        public static int bg_input_dark = 0x7f07008e;
        public static int bg_input_glass = 0x7f07008f;
        public static int bg_input_neon_selector = 0x7f070090;
        public static int bg_starry_space = 0x7f070091;
        public static int bg_white_pill = 0x7f070092;
        public static int btn_gradient_pill = 0x7f070097;
        public static int btn_outline_neon = 0x7f070098;
        public static int drawer_menu = 0x7f0700b5;
        public static int ic_google_logo = 0x7f0700c1;
        public static int ic_launcher_background = 0x7f0700c3;
        public static int ic_launcher_foreground = 0x7f0700c4;
        public static int ic_logo_rad = 0x7f0700c5;
        public static int ic_menu_neon = 0x7f0700c9;
        public static int ic_nav_config = 0x7f0700ce;
        public static int ic_nav_disconnect = 0x7f0700cf;
        public static int ic_nav_identity = 0x7f0700d0;
        public static int ic_nav_terminal = 0x7f0700d1;
        public static int ic_nav_wallet = 0x7f0700d2;
        public static int ill_apple_timeline = 0x7f0700d4;
        public static int ill_p2p_mesh = 0x7f0700d5;
        public static int ill_rewards = 0x7f0700d6;
        public static int ill_security = 0x7f0700d7;
        public static int logo_ambient_glow = 0x7f0700d8;
        public static int sel_btn_neon = 0x7f070121;
    }

    public static final class font {
        private font() {}

        public static int inter_regular = 0x7f080000;
        public static int orbitron_bold = 0x7f080001;
    }

    public static final class id {
        private id() {}

        public static int accountRootLayout = 0x7f090030;
        public static int appBarLayout = 0x7f090053;
        public static int authScrollView = 0x7f090057;
        public static int bandwidthRootLayout = 0x7f09005c;
        public static int btnBack = 0x7f090068;
        public static int btnClose = 0x7f090069;
        public static int btnConfirmSend = 0x7f09006a;
        public static int btnConnect = 0x7f09006b;
        public static int btnContactSupport = 0x7f09006c;
        public static int btnCopyAddress = 0x7f09006d;
        public static int btnCopyCode = 0x7f09006e;
        public static int btnDownloadUpdate = 0x7f09006f;
        public static int btnEnableP2P = 0x7f090070;
        public static int btnGoogleSignIn = 0x7f090071;
        public static int btnGoogleSignInRegister = 0x7f090072;
        public static int btnHistoryMenu = 0x7f090073;
        public static int btnHowItWorks = 0x7f090074;
        public static int btnInitializeTor = 0x7f090075;
        public static int btnLogin = 0x7f090076;
        public static int btnMenu = 0x7f090077;
        public static int btnMenuAccount = 0x7f090078;
        public static int btnMenuBandwidth = 0x7f090079;
        public static int btnMenuHow = 0x7f09007a;
        public static int btnMenuLeaderboard = 0x7f09007b;
        public static int btnMenuNews = 0x7f09007c;
        public static int btnMenuP2P = 0x7f09007d;
        public static int btnMenuReferral = 0x7f09007e;
        public static int btnMenuSettings = 0x7f09007f;
        public static int btnMenuWallet = 0x7f090080;
        public static int btnPrivacyPolicy = 0x7f090081;
        public static int btnReceiveMenu = 0x7f090082;
        public static int btnRegister = 0x7f090083;
        public static int btnReset = 0x7f090084;
        public static int btnScanQr = 0x7f090085;
        public static int btnSelectPlan = 0x7f090086;
        public static int btnSendMenu = 0x7f090087;
        public static int btnShareNetwork = 0x7f090088;
        public static int btnSubmitCode = 0x7f090089;
        public static int btnToggleVpn = 0x7f09008a;
        public static int btnUpgradeElite = 0x7f09008b;
        public static int btnUpgradePro = 0x7f09008c;
        public static int btnViewPlans = 0x7f09008d;
        public static int buttonNext = 0x7f09008e;
        public static int cardServer = 0x7f090093;
        public static int collapsingToolbar = 0x7f0900a8;
        public static int divider = 0x7f0900ce;
        public static int drawerLayout = 0x7f0900d7;
        public static int drawerLayoutAccount = 0x7f0900d8;
        public static int drawerLayoutBandwidth = 0x7f0900d9;
        public static int drawerLayoutLeaderboard = 0x7f0900da;
        public static int drawerLayoutNews = 0x7f0900db;
        public static int drawerLayoutP2P = 0x7f0900dc;
        public static int drawerLayoutReferral = 0x7f0900dd;
        public static int drawerLayoutSettings = 0x7f0900de;
        public static int drawerLayoutWallet = 0x7f0900df;
        public static int etEmail = 0x7f0900ee;
        public static int etPassword = 0x7f0900ef;
        public static int etReferralCode = 0x7f0900f0;
        public static int etSendAmount = 0x7f0900f1;
        public static int etToAddress = 0x7f0900f2;
        public static int etUsername = 0x7f0900f3;
        public static int forgotScrollView = 0x7f090105;
        public static int group_main = 0x7f09010f;
        public static int handle = 0x7f090112;
        public static int howItWorksRoot = 0x7f09011a;
        public static int imageOnboarding = 0x7f090122;
        public static int infoBanner = 0x7f090127;
        public static int ivCenterLogo = 0x7f09012c;
        public static int ivDetailImage = 0x7f09012d;
        public static int ivFlag = 0x7f09012e;
        public static int ivNewsImage = 0x7f09012f;
        public static int ivPremiumLock = 0x7f090130;
        public static int ivQrCode = 0x7f090131;
        public static int ivServerFlag = 0x7f090132;
        public static int ivTorLogo = 0x7f090133;
        public static int ivTxIcon = 0x7f090134;
        public static int layoutAddressInput = 0x7f090139;
        public static int layoutBottom = 0x7f09013a;
        public static int layoutBrandAnchor = 0x7f09013b;
        public static int layoutMintingProgress = 0x7f09013c;
        public static int layoutSplashLoading = 0x7f09013d;
        public static int leaderboardRootLayout = 0x7f09013e;
        public static int logoGlow = 0x7f090148;
        public static int navView = 0x7f090185;
        public static int navViewAccount = 0x7f090186;
        public static int navViewBandwidth = 0x7f090187;
        public static int navViewHow = 0x7f090188;
        public static int navViewLeaderboard = 0x7f090189;
        public static int navViewNews = 0x7f09018a;
        public static int navViewP2P = 0x7f09018b;
        public static int navViewReferral = 0x7f09018c;
        public static int navViewSettings = 0x7f09018d;
        public static int navViewWallet = 0x7f09018e;
        public static int nav_account = 0x7f09018f;
        public static int nav_bandwidth = 0x7f090190;
        public static int nav_home = 0x7f090191;
        public static int nav_how_it_works = 0x7f090192;
        public static int nav_leaderboard = 0x7f090193;
        public static int nav_logout = 0x7f090194;
        public static int nav_news = 0x7f090195;
        public static int nav_p2p = 0x7f090196;
        public static int nav_referral = 0x7f090197;
        public static int nav_settings = 0x7f090198;
        public static int nav_support = 0x7f090199;
        public static int nav_wallet = 0x7f09019a;
        public static int newsRootLayout = 0x7f0901a5;
        public static int p2pRootLayout = 0x7f0901c2;
        public static int paymentWebView = 0x7f0901cc;
        public static int pbDailyLimit = 0x7f0901cd;
        public static int pbHistory = 0x7f0901ce;
        public static int pbLeaderboard = 0x7f0901cf;
        public static int pbLoadingServers = 0x7f0901d0;
        public static int pbMintingBar = 0x7f0901d1;
        public static int pbSend = 0x7f0901d2;
        public static int pillContainer = 0x7f0901d5;
        public static int pillSelectionBg = 0x7f0901d6;
        public static int progressBar = 0x7f0901db;
        public static int qrContainer = 0x7f0901de;
        public static int referralRootLayout = 0x7f0901e2;
        public static int rootLayout = 0x7f0901e9;
        public static int rootScrollView = 0x7f0901ea;
        public static int rvHistory = 0x7f0901ed;
        public static int rvLeaderboard = 0x7f0901ee;
        public static int rvNews = 0x7f0901ef;
        public static int rvServers = 0x7f0901f0;
        public static int settingsRootLayout = 0x7f090208;
        public static int statusSpecs = 0x7f09022a;
        public static int swipeRefreshNews = 0x7f090230;
        public static int switchAutoConnect = 0x7f090231;
        public static int switchKillSwitch = 0x7f090232;
        public static int textDescription = 0x7f090243;
        public static int textIndicator = 0x7f090245;
        public static int textTitle = 0x7f090249;
        public static int toolbarDetail = 0x7f090259;
        public static int torLoader = 0x7f09025c;
        public static int tvAccountHeader = 0x7f090266;
        public static int tvAmountLabel = 0x7f090267;
        public static int tvAppTitle = 0x7f090268;
        public static int tvAuthTitle = 0x7f090269;
        public static int tvBackToLogin = 0x7f09026a;
        public static int tvBandwidthHeader = 0x7f09026b;
        public static int tvCity = 0x7f09026c;
        public static int tvCurrentPlan = 0x7f09026d;
        public static int tvCurrentWallet = 0x7f09026e;
        public static int tvDailyLimit = 0x7f09026f;
        public static int tvDailyMinted = 0x7f090270;
        public static int tvDataMinted = 0x7f090271;
        public static int tvDepositAddress = 0x7f090272;
        public static int tvDetailContent = 0x7f090273;
        public static int tvDetailDate = 0x7f090274;
        public static int tvDetailTitle = 0x7f090275;
        public static int tvErrorMessage = 0x7f090276;
        public static int tvHistoryTitle = 0x7f090277;
        public static int tvHowItWorksHeader = 0x7f090278;
        public static int tvIpAddress = 0x7f090279;
        public static int tvLeaderboardHeader = 0x7f09027a;
        public static int tvLifetimeData = 0x7f09027b;
        public static int tvLoad = 0x7f09027c;
        public static int tvLocation = 0x7f09027d;
        public static int tvLoginLink = 0x7f09027e;
        public static int tvManageSubscription = 0x7f09027f;
        public static int tvMintingInfoSummary = 0x7f090280;
        public static int tvMintingRatio = 0x7f090281;
        public static int tvModeTor = 0x7f090282;
        public static int tvModeVpn = 0x7f090283;
        public static int tvMyReferralCode = 0x7f090284;
        public static int tvNavBalance = 0x7f090285;
        public static int tvNavData = 0x7f090286;
        public static int tvNavEmail = 0x7f090287;
        public static int tvNavUsername = 0x7f090288;
        public static int tvNewsDate = 0x7f090289;
        public static int tvNewsExcerpt = 0x7f09028a;
        public static int tvNewsHeader = 0x7f09028b;
        public static int tvNewsTitle = 0x7f09028c;
        public static int tvNoTransactions = 0x7f09028d;
        public static int tvP2PHeader = 0x7f09028e;
        public static int tvPlanCardDesc = 0x7f09028f;
        public static int tvPlanCardName = 0x7f090290;
        public static int tvPlanCardPrice = 0x7f090291;
        public static int tvRank = 0x7f090292;
        public static int tvReceiveDesc = 0x7f090293;
        public static int tvReceiveTitle = 0x7f090294;
        public static int tvReferralHeader = 0x7f090295;
        public static int tvRxdBalance = 0x7f090296;
        public static int tvSendTitle = 0x7f090297;
        public static int tvServerDetails = 0x7f090298;
        public static int tvServerLoad = 0x7f090299;
        public static int tvServerName = 0x7f09029a;
        public static int tvServerNameList = 0x7f09029b;
        public static int tvSessionData = 0x7f09029c;
        public static int tvSettingsHeader = 0x7f09029d;
        public static int tvSheetTitle = 0x7f09029e;
        public static int tvSkip = 0x7f09029f;
        public static int tvStatus = 0x7f0902a0;
        public static int tvTestStatus = 0x7f0902a1;
        public static int tvToLabel = 0x7f0902a2;
        public static int tvToggleMode = 0x7f0902a3;
        public static int tvTorHeader = 0x7f0902a4;
        public static int tvTorStatus = 0x7f0902a5;
        public static int tvTotalEarned = 0x7f0902a6;
        public static int tvTxAmount = 0x7f0902a7;
        public static int tvTxDate = 0x7f0902a8;
        public static int tvTxMethod = 0x7f0902a9;
        public static int tvTxStatus = 0x7f0902aa;
        public static int tvUsername = 0x7f0902ab;
        public static int tvWalletHeader = 0x7f0902ac;
        public static int viewPager = 0x7f0902b3;
        public static int viewStatusDot = 0x7f0902b4;
        public static int visualizerContainer = 0x7f0902bd;
        public static int walletRootLayout = 0x7f0902be;
    }

    public static final class layout {
        private layout() {}

        public static int activity_account_plans = 0x7f0c001c;
        public static int activity_auth = 0x7f0c001d;
        public static int activity_bandwidth = 0x7f0c001e;
        public static int activity_forgot_password = 0x7f0c001f;
        public static int activity_how_it_works = 0x7f0c0020;
        public static int activity_leaderboard = 0x7f0c0021;
        public static int activity_main = 0x7f0c0022;
        public static int activity_news = 0x7f0c0023;
        public static int activity_news_detail = 0x7f0c0024;
        public static int activity_onboarding = 0x7f0c0025;
        public static int activity_p2p = 0x7f0c0026;
        public static int activity_payment_webview = 0x7f0c0027;
        public static int activity_referral = 0x7f0c0028;
        public static int activity_referral_entry = 0x7f0c0029;
        public static int activity_register = 0x7f0c002a;
        public static int activity_settings = 0x7f0c002b;
        public static int activity_test_vpn = 0x7f0c002c;
        public static int activity_tor_placeholder = 0x7f0c002d;
        public static int activity_update_required = 0x7f0c002e;
        public static int activity_wallet = 0x7f0c002f;
        public static int item_leaderboard = 0x7f0c0042;
        public static int item_news_article = 0x7f0c0043;
        public static int item_onboarding_page = 0x7f0c0044;
        public static int item_plan_card = 0x7f0c0045;
        public static int item_server = 0x7f0c0046;
        public static int item_server_card = 0x7f0c0047;
        public static int item_transaction = 0x7f0c0048;
        public static int nav_header = 0x7f0c007c;
        public static int sheet_server_list = 0x7f0c0086;
        public static int sheet_wallet_history = 0x7f0c0087;
        public static int sheet_wallet_receive = 0x7f0c0088;
        public static int sheet_wallet_send = 0x7f0c0089;
    }

    public static final class menu {
        private menu() {}

        public static int drawer_menu = 0x7f0e0000;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f12001c;
        public static int default_web_client_id = 0x7f120042;
    }

    public static final class style {
        private style() {}

        public static int Apple_Button = 0x7f13000b;
        public static int Apple_Card = 0x7f13000c;
        public static int Apple_NavigationView = 0x7f13000d;
        public static int Button_Cyber = 0x7f130122;
        public static int Button_Glass = 0x7f130123;
        public static int Button_Neon = 0x7f130124;
        public static int CustomBottomSheetStyle = 0x7f130128;
        public static int CustomShapeAppearance = 0x7f130129;
        public static int Input_Dark = 0x7f13012a;
        public static int Input_Glass = 0x7f13012b;
        public static int Text_Body = 0x7f13019d;
        public static int Text_Caption = 0x7f13019e;
        public static int Text_Headline = 0x7f13019f;
        public static int Text_Headline_Cyber = 0x7f1301a0;
        public static int Text_Menu = 0x7f1301a1;
        public static int Text_Subheadline = 0x7f1301a2;
        public static int Theme_RadShield = 0x7f130281;
        public static int Theme_RadShield_BottomSheet = 0x7f130282;
    }

    public static final class xml {
        private xml() {}

        public static int activity_auth = 0x7f150000;
        public static int backup_rules = 0x7f150001;
        public static int data_extraction_rules = 0x7f150002;
    }
}
