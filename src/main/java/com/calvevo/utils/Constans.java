/*
 * Holds the app's shared settings as public static fields: catalog and chat-server URLs, a local
 * file path, storage keys, message separators, JSON message templates, database names, menu
 * titles, and a few runtime values and flags. Each initializer runs once, in declaration order,
 * when the class first loads. Derived URLs such as apiPath are therefore fixed from the values
 * their sources had at that moment. Apart from the final database fields, every field can be
 * reassigned from anywhere, and all readers see the change.
 */
package com.calvevo.utils;

import android.os.Environment;

public class Constans {
	/*
	 * Global Layout Constanta
	 */

	public static int windowsWidth;
	/**
	 * Starts at 0, like windowsWidth above, and keeps that value until some code assigns a size,
	 * so any earlier read gets 0.
	 */
	public static int windowHeight;

	/*
	 * SMILES JSON
	 */
	public static String liveJsonAPI = "http://" + System.getProperty("smiles.catalogHost", "www.videocatalog.example") + "/backend_api/catalog/DIBOXMOB2012_LIVE_NEW.json";
	/**
	 * The host comes from the system property smiles.catalogHost when it is set, otherwise from
	 * the default argument. The property is read separately for each of these URLs while the class
	 * loads.
	 */
	public static String vodJsonApi = "http://" + System.getProperty("smiles.catalogHost", "www.videocatalog.example") + "/backend_api/catalog/DIBOXMOB2012.json";
	public static String vodPreviewUrl = "http://" + System.getProperty("smiles.catalogHost", "videocatalog.example") + "/backend_api/api/watch_token_api_new.php";
	public static String smilesVodApiConfig = "http://" + System.getProperty("smiles.catalogHost", "www.videocatalog.example") + "/appsetup/app_conf_SMILE.json";
	/*
	 * CONSTS USER LOCAL FILES
	 */
	public static String userListFileName = "userlist.json";
	/**
	 * Environment.getExternalStorageDirectory() is called once at class load, so this path keeps
	 * whatever storage root was returned then. The SMILES folder itself is not created here.
	 */
	public static String userListLocalFilePath = Environment
			.getExternalStorageDirectory() + "/SMILES/" + userListFileName;

	/*
	 * CONSTS MOBILE USAGE
	 */
	public static String smilesTermId = "6";
	/**
	 * These ids are kept as strings, like the chat type codes further down.
	 */
	public static String smilesPrivacyId = "7";
	public static String smilesAboutId = "8";

	/*
	 * CONSTS CHAT SERVER
	 */
	public static String chatDomain = "203.0.113.10";
	public static String chatSecretKey = "CHAT_SECRET_KEY";

	/*
	 * CONSTS CHAT SERVER 2
	 */
	public static String apiDomain = System.getProperty("smiles.apiDomain", "203.0.113.11");
	/**
	 * apiDomain is read from smiles.apiDomain when that property is set. Every path below is built
	 * from it by plain concatenation, so assigning apiDomain later leaves apiUrl and all derived
	 * paths unchanged.
	 */
	public static String apiUrl = "https://" + apiDomain;
	/**
	 * Each group path hangs off apiPath, and the endpoint fields further down hang off the group
	 * paths. A field can only build on fields declared above it, so the order of these
	 * declarations matters.
	 */
	public static String apiPath = apiUrl + "/alpha2";
	public static String apiUserPath = apiPath + "/user";
	public static String apiFriendPath = apiPath + "/friend";
	public static String apiTransactionPath = apiPath + "/transaction";
	public static String apiFilePath = apiPath + "/file";
	public static String apiUserDirPath = apiPath + "/user_dir";
	public static String apiStickerPath = apiPath + "/sticker";
	public static String apiRooms = apiPath + "/room";
	public static String apiGroups = apiPath + "/group";

	/**
	 * Built as apiPath + "/friend" + "/public", so the result ends in /alpha2/friend/public.
	 */
	public static String apiUserList = apiFriendPath + "/public";
	public static String apiSetUserFriend = apiFriendPath + "/add";
	public static String apiFriendList = apiFriendPath + "/list/active";
	public static String apiFriendRequest = apiFriendPath
			+ "/list/request";
	public static String apiFriendApprove = apiFriendPath + "/approve";
	public static String apiFriendDelete = apiFriendPath + "/delete";
	public static String apiFriendBlock = apiFriendPath + "/block";
	public static String apiFriendUpdates = apiFriendPath + "/updates";
	public static String apiFriendBlockList = apiFriendPath
			+ "/list/block";
	public static String apiFriendMyRequest = apiFriendPath
			+ "/list/myrequest";

	public static String apiRegister = apiUserPath + "/register";
	public static String apiUploadAvatar = apiUserPath + "/upload_avatar";
	public static String apiUserProfile = apiUserPath + "/get_profile";
	public static String apiGetUserSearch = apiUserPath + "/search";
	public static String apiSetUserStatus = apiUserPath
			+ "/update_status";
	public static String apiGetUserPhoto = apiUserPath + "/photo/get";
	public static String apiUploadUserPhoto = apiUserPath
			+ "/photo/upload";
	public static String apiUserInvate = apiUserPath + "/invite";
	public static String apiUserVisitor = apiUserPath + "/visitor";

	public static String apiUserPhotoLike = apiUserPath + "/photo/like";
	public static String apiUserPhotoComment = apiUserPath
			+ "/photo/comment";
	public static String apiUserPhotoView = apiUserPath + "/photo/view";
	public static String apiUserPhotoDelete = apiUserPath
			+ "/photo/delete";

	public static String apiUserBroadcast = apiUserPath
			+ "/send_broadcast";
	public static String apiUserSendMessage = apiUserPath
			+ "/send_message2";
	public static String apiUserSendTyping = apiUserPath + "/send_typing";
	public static String apiUserLogin = apiUserPath + "/login";
	public static String apiUserLogout = apiUserPath + "/logout";

	public static String apiAdminBroadcast = apiUserPath
			+ "/admin_broadcast";
	public static String apiSetMessageAsDelivered = apiUserPath
			+ "/set_d";
	public static String apiSetMessageAsRead = apiUserPath + "/set_r";
	public static String apiCheckMessageStatus = apiUserPath
			+ "/check_message";
	public static String apiGetText = apiUserPath + "/get_text";

	/**
	 * The ticket endpoints sit under the transaction path, not the user path.
	 */
	public static String apiGetTicketProperties = apiTransactionPath
			+ "/generate_ticket";
	public static String apiGetTicketStatus = apiTransactionPath
			+ "/check_ticket";
	public static String apiSendFile = apiFilePath + "/send";
	public static String apiGetStickerCategory = apiStickerPath
			+ "/packages";
	public static String apiGetStickerDetail = apiStickerPath
			+ "/package_detail";

	/**
	 * The room and group message endpoints share the /send_message suffix and differ only in their
	 * /room or /group prefix.
	 */
	public static String apiGetRoomList = apiRooms + "/list";
	public static String apiGetRoomMember = apiRooms + "/member";
	public static String apiJoinRoom = apiRooms + "/join";
	public static String apiLeaveRoom = apiRooms + "/leave";
	public static String apiMessageTheRoom = apiRooms + "/send_message";

	public static String apiAddNewGroup = apiGroups + "/add";
	public static String apiAddNewFriendGroup = apiGroups
			+ "/add_member";
	public static String apiListOfGroup = apiGroups + "/my_group";
	public static String apiMessageThegroup = apiGroups
			+ "/send_message";

	public static String apiGroupInfo = apiGroups + "/info";
	public static String apiGroupLeave = apiGroups + "/leave";
	public static String apiGroupRemoveMember = apiGroups
			+ "/remove_member";
	public static String apiGroupSetAdmin = apiGroups + "/set_admin";
	public static String apiGroupDelete = apiGroups + "/delete";
	public static String apiGroupEdit = apiGroups + "/edit";
	/*
	 * CONSTS CHAT lIVE VARIABLE
	 */
	public static String maxGroupMember = "30";
	/**
	 * Starts at 0 when the class loads and is not reset anywhere in this class.
	 */
	public static int currentChatCount = 0;
	/**
	 * The chat types are the string codes "0", "1" and "2", not ints, so they compare with
	 * equals() rather than ==.
	 */
	public static String privateChatType = "0";
	public static String groupChatType = "1";
	public static String roomChatType = "2";
	/*
	 * CONSTS CHAT LOCAL KEY
	 */
	public static String USER_ID_KEY = "user_id";
	/**
	 * Only the string values of these keys matter. Renaming a constant is harmless, but changing
	 * its text means data stored under the old text is no longer found through it.
	 */
	public static String USERNAME_KEY = "username";
	public static String MAIL_KEY = "mail";
	public static String REGID_KEY = "regid";
	public static String FULLNAME_KEY = "fullname";
	public static String PASSWORD_KEY = "password";
	public static String GENDER_KEY = "gender";
	public static String REGISTER_FAILED_KEY = "failed_reg";

	/**
	 * The USER_* keys carry a user_ prefix that the plain keys above lack, except USER_IS_ADMIN,
	 * whose value is is_admin.
	 */
	public static String USER_DOB_KEY = "user_dob";
	public static String USER_EMAIL_KEY = "user_email";
	public static String USER_FULLNAME_KEY = "user_fullname";
	public static String USER_GENDER_KEY = "user_gender";
	public static String USER_AVATAR_KEY = "user_avatar";
	public static String USER_STATUS_KEY = "user_status";
	public static String USER_ACTIVE_KEY = "user_active";
	public static String USER_CHARGE_KEY = "user_charge";
	public static String USER_IS_ADMIN = "is_admin";
	public static String MEDIA_DATE_KEY = "mediakey";
	/*
	 * CONSTS CHAT DATA VALUE
	 */
	public static String lastCurrentServerTime = null;
	/**
	 * Both server times start as null, so readers must handle null until a value is assigned.
	 */
	public static String currentServerTime = null;
	/*
	 * CONSTS CHAT ACTION TITLE
	 */
	public static String[] rightActionTitle = { "Chat", "Delete Chat" };
	/**
	 * The title arrays are shared and mutable: writing an element changes it for every reader, and
	 * the order of the entries is fixed here.
	 */
	public static String[] searchActionTitle = { "View Profile", "Add as Friend" };
	public static String[] searchFriendActionTitle = { "View Profile", "Chat",
			"Block", "Remove Friend" };
	public static String[] searchFriendActionTitleUnBlocked = { "View Profile",
			"Chat", "Unblock", "Remove Friend" };
	public static String[] requestContactListTitle = { "Private", "Public" };
	public static String[] photoActionTitle = { "Like", "Comment",
			"View Comment" };
	public static String[] photoActionTitleMe = { "Like", "Comment",
			"View Comment", "Delete" };
	public static String[] groupActionTitle = { "View Profile",
			"Delete from Group", "Give Admin Access" };

	/*
	 * CONSTS CHAT PARSING STRING SEPARATOR
	 */
	public static String userNameChatDelimiter = "ch4ts3nd3r";
	/**
	 * Each separator is a distinct literal, and none is a prefix of another.
	 */
	public static String roomChatDelimiter = "t0r0om53nd3r";
	public static String groupChatDelimiter = "t0gr0up5s3nd3r";
	public static String groupSeparator = "gr0ups3p4r4t0r";
	public static String isBroadcastMessage = "15Br04dc45tM35s93";

	public static String[] groupRequestType = { "all", "info", "member" };
	/*
	 * CONS SEND REQUEST JSON TAG
	 */
	public static String repType = "xtype";
	/**
	 * The rep* values are placeholder tokens written verbatim into the templates below, and each
	 * one begins with x.
	 */
	public static String repContent = "xcontent";
	public static String repMsg = "xmsg";
	public static String repUserId = "xuserid";
	public static String repUserName = "xusername";
	public static String repUserRegId = "xregid";
	public static String repRoomId = "xroomid";
	public static String repRoomName = "xroomname";
	public static String repRoomDesc = "xroomdesc";
	public static String repRoomThumb = "xroomthumb";
	public static String repGroupId = "xgroupid";
	public static String repGroupName = "xgroupname";
	public static String repGroupDesc = "xgroupdesc";
	public static String repGroupThumb = "xgroupthumb";

	/*
	 * CONS SEND REQUEST JSON VALUE
	 */
	public static String sendMessageContent = "{\"type\":\"" + repType + "\", "
			+ "\"content\":" + repContent + "}";

	/**
	 * In sendMessageContent above, the xcontent token sits unquoted, so whatever replaces it must
	 * itself be valid JSON for the result to parse. Here every token sits inside quotes, which
	 * yields {"userid":"xuserid", "username":"xusername", "regid":"xregid", "msg":"xmsg"}.
	 */
	public static String privateMessageContent =
			"{\"userid\":\"" + repUserId + "\", "
					+ "\"username\":\"" + repUserName + "\", "
					+ "\"regid\":\"" + repUserRegId + "\", "
					+ "\"msg\":\"" + repMsg + "\"}";
	/**
	 * Same shape as the private template, with the room tokens in place of userid and regid.
	 */
	public static String roomMessageContent = "{\"username\":\"" + repUserName
			+ "\", " + "\"roomid\":\"" + repRoomId + "\", "
			+ "\"roomname\":\"" + repRoomName + "\", " + "\"roomdesc\":\""
			+ repRoomDesc + "\", " + "\"roomthumb\":\"" + repRoomThumb + "\", "
			+ "\"msg\":\"" + repMsg + "\"}";
	public static String groupMessageContent = "{\"username\":\"" + repUserName
			+ "\", " + "\"groupid\":\"" + repGroupId + "\", "
			+ "\"groupname\":\"" + repGroupName + "\", " + "\"groupdesc\":\""
			+ repGroupDesc + "\", " + "\"groupthumb\":\"" + repGroupThumb
			+ "\", " + "\"msg\":\"" + repMsg + "\"}";

	/**
	 * The title field is filled with the xuserid token, the same token privateMessageContent uses
	 * for userid.
	 */
	public static String adminBroadcastContent =
			"{\"username\":\"" + repUserName
					+ "\", " + "\"title\":\"" + repUserId
					+ "\", " + "\"msg\":\"" + repMsg
					+ "\" }";
	/**
	 * Unlike the templates above, userTyping contains no rep* token; its username and targetname
	 * are the literals x and db.
	 */
	public static String userTyping = "{\"username\":\"x\", "
			+ "\"targetname\":\"db\"}";

	/*
	 * CONS CHAT ROOM TYPE
	 */
	public static String privateChatKeyType = "private";
	/**
	 * These type names are plain strings, and each value in this group is distinct, so one string
	 * comparison tells them apart.
	 */
	public static String roomChatKeyType = "room";
	public static String groupChatKeyType = "group";
	public static String adminChatKeyType = "admin";
	public static String typingChatKeyType = "typing";
	public static String trxNotificationType = "trxnotif";
	public static String generalNotifType = "notif";
	public static String groupInviteTypeNotification = "group_invite";
	public static String logoutNotificationType = "logout";
	public static String friendRequestNotificationType = "frequest";

	/*
	 * DATABASE METADATA
	 */
	public static final String DATABASE_NAME = "SMILES.db";
	/**
	 * DATABASE_NAME and DATABASE_VERSION are static final constants, so the compiler copies their
	 * values into the code that uses them. Changing either one means that code must be recompiled
	 * as well.
	 */
	public static final int DATABASE_VERSION = 2;
	/**
	 * The table names are final constants too, so changing one alters the name used for that table
	 * everywhere the constant is compiled in.
	 */
	public static final String userTable = "datanyauser";
	public static final String adminTable = "datanyaadmin";
	public static final String chatLogTable = "chat";
	public static final String chatRecentTable = "recent_chat";
	public static final String mediaTable = "media";
	public static final String stickerTable = "sticker";
	/*
	 * CHECKER BOOLEAN
	 */
	public static boolean isFromLogin = false;
	/**
	 * Both flags start false each time the class loads and are not saved anywhere, so they do not
	 * survive a process restart.
	 */
	public static boolean isMainScreenActive = false;

}
