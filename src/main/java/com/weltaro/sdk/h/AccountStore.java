/*
 * Persists one tourist and one registered account per device as DES-encrypted JSON files, with the
 * key built from the device's first IMEI, and records in shared preferences which type was saved
 * last. saveAccount wraps the account with the IMEI and a storage version, encrypts it, and writes
 * a copy to external storage when it is mounted and to internal storage. loadAccount reads the
 * external folder first and then the internal one, decrypts and parses with Gson, and returns the
 * first copy whose IMEI, version and fields pass the checks. loadCurrentAccount picks the type
 * from the preference and falls back to the other type. Without a usable IMEI nothing is loaded or
 * saved.
 */
package com.weltaro.sdk.h;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.weltaro.sdk.DeviceInfo;
import com.weltaro.sdk.message.PayApi;
import com.weltaro.sdk.log.DesCipher;
import com.weltaro.sdk.log.Md5Util;
import com.weltaro.sdk.log.WeltaroLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 账号存储类。
 * 采用单例设计，游客账号和注册账号分别存储在不同的文件中。
 */
public class AccountStore extends StoragePaths {

	private static AccountStore instance = null;
	private Context appContext;
	
	public static AccountStore getInstance(Context context) {
		// The instance is created lazily, so the Context given on the first call sets the
		// application context for every later call; contexts passed to later calls are ignored.
		if (instance == null) {
			instance = new AccountStore(context);
		}
		return instance;
	}
	
	private AccountStore() {
		
	}
	
	private AccountStore(Context context) {
		// Keeps the application context rather than the given one, so the singleton holds no
		// reference to a short-lived context such as an Activity.
		appContext = context.getApplicationContext();
	}
	
	/**
	 * 获取最后登录类型
	 */
	private int getPrefAccountType() {
		int type = 0;
		SharedPreferences pref = appContext.getSharedPreferences("yoypaysdk_pref",
				Context.MODE_PRIVATE);
		type = pref.getInt("lasttype", 0);
		// Any stored value other than 0 (tourist) or 1 (registered), for example 5, is reset to 0,
		// so callers only ever see those two types.
		if (type != 0 && type != 1) {
			type = 0; 
		}
		WeltaroLog.logInfo("getPrefAccountType() type=" + type);
		return type;
	}
	
	/**
	 * 保存账号类型到SharedPreference
	 */
	private boolean saveAccountType(int type) {
		boolean result = false;
		SharedPreferences pref = appContext.getSharedPreferences("yoypaysdk_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("lasttype", type);
		// commit writes synchronously and returns whether the write reached storage; saveAccount
		// ignores this result.
		result = editor.commit();
		return result;
	}
	
	/**
	 * 保存设备所在的手机号码
	 */
	public boolean savePhoneNo(String phoneNo) {
		boolean result = false;
		SharedPreferences pref = appContext.getSharedPreferences("yoypaysdk_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The number shares the preference file with the last account type but is stored under its
		// own key.
		editor.putString("phoneno", phoneNo);
		result = editor.commit();
		return result;
	}
	
	/**
	 * 获取设备所在的手机号码
	 */
	public String getPhoneNo() {
		String result = "";
		SharedPreferences pref = appContext.getSharedPreferences("yoypaysdk_pref",
				Context.MODE_PRIVATE);
		result = pref.getString("phoneno", "");
		// Guarantees that callers receive an empty string instead of null when no number is
		// stored.
		if (result == null) result = "";
		return result;
	}
	
	/**
	 * 加载当前账号。
	 * 
	 * 说明：
	 * 1）包含游客登录和注册账号。 
	 * 2）如果上一次的登录账号不存在，就去找另一类型的账号。
	 */
	public Account loadCurrentAccount() {
		Account acc = null;
		int accountType = getPrefAccountType();
		acc = loadAccount(accountType);
		// Example: lasttype is 1 but registered.act is missing or fails validation, so
		// loadAccount(1) returns null and the tourist file is tried; null comes back only when
		// neither type yields a valid account.
		if (acc == null) {
			if (accountType == 1 ) {
				// 上一次登录账号为注册账号时,寻找游客账号
				acc = loadAccount(0);
			} else {
				// 上一次登录账号为游客账号时,寻找注册账号
				acc = loadAccount(1);
			}
		}
		return acc;
	}
	
	
	/**
	 * 删除账号数据文件
	 */
	public void removeAccount(int accountType) {
		// Deletes this type's file in both the external and internal account folders. The
		// last-type preference is left unchanged, so loadCurrentAccount then falls back to the
		// other type.
		for (int i = 0; i < 2; i++) {
			File dir = null;
			if (i == 0) {
				dir = getExternalAccountDir();
			} else {
				dir = getInternalAccountDir(appContext);
			}
			String fileName = getAccountFileName(accountType);
			File accountFile = new File(dir, fileName);
			if (accountFile.exists()) {
				accountFile.delete();
			}
		}
	}
	
	/**
	 * 从存储中读取账号信息。
	 * 先读SD卡，再读手机内部存储。
	 * 类型：0-游客，1-注册。
	 *  
	 */
	public Account loadAccount(int accountType) {
		WeltaroLog.logInfo("loadAccount() accountType:" + accountType);
		 
		// Without an IMEI there is no key and nothing to compare with the stored IMEI, so no file
		// is read.
		String imei = getImei();
		if (imei == null) return null;
		// Pass 0 reads the external folder and pass 1 the internal one. The first copy that
		// decrypts and validates is returned, so a valid external copy takes precedence over the
		// internal one.
		for (int i = 0; i < 2; i++) {
			File dir = null;
			if (i == 0) {
				// 从外部存储中读取
				dir = getExternalAccountDir();
			} else {
				// 从内部存储中读取
				dir = getInternalAccountDir(appContext);
			}
			// A missing folder or file only moves on to the next location; it is not treated as a
			// failure.
			if (!dir.exists()) {
				WeltaroLog.logError("account dir not exists. account data not saved");
				continue;
			}
			
			String fileName = getAccountFileName(accountType);
			File accountFile = new File(dir, fileName);
			if (!accountFile.exists()) {
				// 此种情况属正常情况
				WeltaroLog.logInfo("accountFile not exists!");
				continue;
			}
			
			FileInputStream fis = null;
			try {
				// The length is cast to int and the file is read with a single read call; if that
				// call returns fewer bytes than the length, this copy is skipped and not read
				// again.
				int fileSize = (int)accountFile.length();
				if (fileSize <= 0) {
					WeltaroLog.logInfo("accountfile is empty");
					continue; 
				}
				fis = new FileInputStream(accountFile);
				byte[] data = new byte[fileSize];
				int readSize = fis.read(data, 0, fileSize);
				if (readSize != fileSize) {
					fis.close();
					WeltaroLog.logInfo("read file error!");
					continue;
				}
				fis.close();

				// The key comes from the current IMEI, so a file written under a different first
				// IMEI either fails to decrypt here or fails the IMEI check below.
				byte[] decryptData = DesCipher.decrypt(data, deriveKey(imei));
				if (decryptData == null) {
					WeltaroLog.logInfo("Decrypt exception!");
					continue;
				}	
				
				// Decodes with the platform default charset, which matches the getBytes() call
				// used when saving.
				String gsonStr = new String(decryptData);
				Gson gson = new Gson();
				AccountWrapper accountWrapper = gson.fromJson(gsonStr, AccountWrapper.class);
				WeltaroLog.logProto("loadAcount");
				
				// 数据文件中的IMEI必须跟当前的IMEI相匹配
				if (isValidWrapper(accountWrapper, imei)) {
					WeltaroLog.logInfo("loadAccount OK.");
					return accountWrapper.getAccount();
				}
				
			} catch (IOException e) {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException closeError) {
					}
				}
				continue;
			} catch (Exception e) {
				// Any other failure, such as JSON that Gson cannot parse, is logged and the next
				// location is tried.
				WeltaroLog.logError("loadAccount Exception: " + e.toString());
				continue;
			}
		}
		
		// 找不到有效账号
		return null;
	}
	
	/**
	 * 把账号信息保存到存储中。
	 * 同时保存到SD卡和手机内部存储中。
	 */
	public boolean saveAccount(Account account) {
		boolean result = true;
		boolean saved = false;
		
		WeltaroLog.logInfo("saveAccount()");
		
		// Rejects types other than 0 and 1 before doing any work. The account itself must not be
		// null, because its type is read here.
		if (appContext == null ||
				(account.getAccountType() != 0 && account.getAccountType() != 1)) {
				
			WeltaroLog.logError("invalid account type.");
			return false;
		}
		
		String imei = getImei();  // 该字段作为密钥的一部分
		if (imei == null) return false;
		
		// 将AccountWrapper转换成json字符串，同时将密钥secretKey置空。
		String secretKey = account.getSecretKey();
		// The secret key is blanked during serialization so it never reaches the files, and is
		// restored immediately afterwards so the caller's object comes back unchanged.
		account.setSecretKey("");
		// This version string must equal the one isValidWrapper accepts; otherwise files written
		// here can no longer be loaded.
		AccountWrapper accountWrapper = new AccountWrapper("1.0.0", imei, account);
		Gson gson = new Gson(); 
		String gsonString = gson.toJson(accountWrapper);
		account.setSecretKey(secretKey);
		WeltaroLog.logProto("accountWrapper gsonString created");
		
		// 加密
		byte[] secretData = DesCipher.encrypt(
				gsonString.getBytes(), deriveKey(imei));
		// Encryption runs once, and the same bytes are written to every location.
		if (secretData == null) {
			result = false;
			WeltaroLog.logError("Encrypt exception!");
			return result;
		}	
			
		// 保存
		for (int i = 0; i < 2; i++) {
			
			// External storage is written only when it is mounted; the internal folder is written
			// whenever it exists.
			WeltaroLog.logInfo("for i=" + i);
			File dir = null;
			if (i == 0) {
				// 保存到外部存储中
				if (isExternalStorageMounted()) {
					dir = getExternalAccountDir();
				} else {
					// 找不到外部存储		
					continue; 
				}
			} else {
				// 保存到内部存储中
				dir = getInternalAccountDir(appContext);
			}
			
			if (!dir.exists()) {
				WeltaroLog.logError("account dir not exists. account data not saved. case="+i);
				continue;
			}
			
			String fileName = getAccountFileName(account.getAccountType());
			File accountFile = new File(dir, fileName);
			// Passing false opens the file for overwriting, so each save replaces the previous
			// copy instead of appending to it.
			try (FileOutputStream fos = new FileOutputStream(accountFile, false)) {
				fos.write(secretData);
				// One successful write is enough for the method to report success; a failure at
				// the other location is only logged.
				saved = true;
			} catch (IOException e) {
				WeltaroLog.logError("saveAccount exp:" + e.getMessage());
			}
		}  // for
		
		// The last-type preference changes only after at least one copy was written, so a failed
		// save leaves the preferred type as it was.
		if (saved) {
			saveAccountType(account.getAccountType());
		}
		
		return saved;
	}
	
	private String getImei() {
		String imei = null;
		List<String> imeiList = DeviceInfo.getInstance(appContext).getImeiList();
		// Only the first IMEI in the list is used. A null or empty list, or an empty first entry,
		// yields null.
		if(imeiList != null && imeiList.size() > 0) {
			imei = imeiList.get(0);
		}
		if (imei == null || imei.length() <= 0) {
			WeltaroLog.logInfo("invalid imei.");
			imei = null;
		}
		return imei;
	}
	
	private String getAccountFileName(int type) {
		// Type 0 maps to tourist.act and every other value maps to registered.act.
		return (type == 0) ? "tourist.act" : "registered.act"; 
	}
	
	private boolean isValidWrapper(AccountWrapper wrapper, String imei) {
		// The checks run in this order: a parsed object is present, the stored IMEI equals the
		// current one, the storage version is exactly "1.0.0", and then the account itself is
		// checked. The first failure leaves result false.
		boolean result = false;
		if (wrapper == null) {
			WeltaroLog.logError("convert Json to accountWrapper error!");
		} else if (wrapper.getImei() == null ||
				!wrapper.getImei().equals(imei)) {

			WeltaroLog.logError("bind account data error!");
		} else if (wrapper.getStorageVersion() == null ||
				!wrapper.getStorageVersion().equals("1.0.0")) {

			WeltaroLog.logError("accout storage version error!");
		} else {
			Account account = wrapper.getAccount();
			if (account == null) {
				// 账号数据为空
			} else if (account.getAccountType() != 0 && 
					account.getAccountType() != 1) {
				WeltaroLog.logError("account Type error!");
			}  else if (account.getPassword() == null || account.getUserId() == null ||
					account.getAccountType() == 1 && account.getMixedAccount() == null) {
				// 密码或用户ID为空，或注册账号缺少混合账号
				
			} else {
				// Reached only when password and user id are set and, because && binds tighter
				// than ||, a registered account (type 1) also has a mixed account; a tourist
				// account may lack one.
				result = true;
			}
		}
		
		return result;
	}
	

	/**
	 * 获取外部账号存储目录文件对象
	 */
	private File getExternalAccountDir() {
		File f;
		// The test-server flag selects a separate folder, so test and production accounts are
		// stored apart.
		if(PayApi.AccountApi.USING_TEST_SERVER)
			f = new File(getExternalDir(), "tstaccount");
		else
			f = new File(getExternalDir(), "account");
		// The folder is created on demand; callers still check exists() because mkdirs can fail.
		if (!f.exists())
			f.mkdirs();
		return f;
	}
	
	/**
	 * 获取内部账号存储目录文件对象
	 */
	private File getInternalAccountDir(Context context) {
		File f;
		// Uses the same folder names as the external side, but under the internal storage root.
		if(PayApi.AccountApi.USING_TEST_SERVER)
			f = new File(getInternalDir(context), "tstaccount");
		else
			f = new File(getInternalDir(context), "account");
		if (!f.exists())
			f.mkdirs();
		return f;
	}
	
	/**
	 * 派生账号文件的密钥
	 */
	private byte[] deriveKey(String imei) {
		StringBuilder sBuild = new StringBuilder().append('$').append('^')
				.append(imei).append('j').append(imei).append('~').append('Z')
				.append(')').append(imei).append('-').append("9A%").append(imei);
		// The key is the first 8 characters of Md5Util.md5Hex(imei), taken as bytes; DES requires
		// an 8-byte key.
		return Md5Util.md5Hex(imei).substring(0, 8).getBytes();
	}
	
	//================ 定义存储的结构 ===============
	public static class AccountWrapper {
		
		/**
		 * Gson uses these field names as JSON keys, so renaming a field stops existing files from
		 * loading.
		 */
		private String  storageVersion; // 存储版本号
		private String  imei;           // IMEI
		private Account account;
		
		/**
		 * 构造函数
		 * 
		 * @param storageVersion 存储版本号
		 * @param imei  			IMEI
		 * @param account        账号信息
		 */
		public AccountWrapper(String storageVersion, String imei, Account account) {
			this.imei = imei;
			this.storageVersion = storageVersion;
			this.account = account;
		}
		
		/**
		 * 空构造函数
		 */
		public AccountWrapper() {
		}
		
		public String getImei() {
			return imei;
		}
		
		public String getStorageVersion() {
			return storageVersion;
		}
		
		public Account getAccount() {
			return account;
		}

	} // class AccountWrapper
	
	/**
	 * 账号信息
	 */
	public static class Account 
	{
		/**
		 * Gson serializes these fields under their field names, for example userID. Renaming a
		 * field changes its JSON key, and that value is lost when existing files are read.
		 */
		private int accountType; // 账号类型。0-游客。1-注册账号。
		private String userID;       // 用户id
		private String password;     // 密码
		private String mixedAccount; // 混合账号
		private String ticket;       // 登录票据
		/**
		 * saveAccount blanks this field before serializing, so accounts loaded from files come
		 * back with an empty secret key.
		 */
		private String secretKey;    // 密钥
		
		private String  mobile;
		private String  email;
		private String  nickname;
		private int   iconCode;   // 用户头像
		private String  signature; // 个性签名
		private long  balance;    // 余额

		
		
		/** 获取账号类型。0-游客。1-注册账号。*/
		public int getAccountType() { return accountType; }
		
		/** 获取用户id */
		public String getUserId() { return userID; }
		
		/** 获取用户密码 */
		public String getPassword() { return password; }
		
		/** 获取混合账号 */
		public String getMixedAccount() { return mixedAccount; }
		
		/** 获取登录票据 */
		public String getTicket() { return ticket; }
		
		/** 获取密钥 */
		public String getSecretKey() { return secretKey; }
		
		/** 设置账号类型*/
		public void setAccountType(int accountType) {this.accountType = accountType;}
		
		/** 设置账号ID */
		public void setUserId(String userId) { this.userID = userId; }
		
		/** 设置用户密码 */
		public void setPassword(String password) { this.password = password; }
		
		/** 设置混合账号 */
		public void setMixedAccount(String mixedAccount) { this.mixedAccount = mixedAccount; }
		
		/** 设置登录票据 */ 
		public void setTicket(String ticket) { this.ticket = ticket; }
		
		/** 设置密钥 */
		public void setSecretKey(String secretKey) { this.secretKey = secretKey; }
		
		/** 返回账户余额 */
		public long getBalance() {
			return balance;
		}
		
		/** 设置账户余额 */
		public void setBalance(long balance) {
			this.balance = balance;
		}
		
		/** 设置手机号码 */
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
		
		/** 设置用户昵称 */
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		
		/** 获取显示名称：有昵称时为昵称，否则为混合账号 */
		public String getDisplayName() {
			// An empty nickname counts as absent. The result is null when both nickname and
			// mixedAccount are null.
			return (nickname != null && nickname.length() > 0) ? nickname : mixedAccount;
		}
		
		/** 设置邮箱账号 */
		public void setEmail(String email) {
			this.email = email;
		}
		
		/** 设置用户头像 */
		public void setIconCode(int iconCode) {
			this.iconCode = iconCode;
		}
		
		/** 设置用户个性签名 */
		public void setSignature(String signature) {
			this.signature = signature;
		}
		
	} // class Account

}
