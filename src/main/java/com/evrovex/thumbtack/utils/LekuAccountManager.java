/*
 * Keeps the logged-in account: a ServerBean cached in userInfo, backed by the first row of the
 * "account" table. The session token and the info-update time live in PreferenceUtils, keyed by
 * account id. getAccount loads from the table on first use; addAccount caches and inserts; logout
 * clears token, table and cache in that order. startQueryAccount reads the table on the shared
 * low-priority BaseHandler thread and reports to a listener on the main thread through
 * doInBackground and onFinish.
 */
package com.evrovex.thumbtack.utils;

import com.evrovex.thumbtack.TTApplication;
import com.evrovex.thumbtack.bean.ServerBean;
import com.evrovex.thumbtack.bean.ServiceBean;
import com.evrovex.thumbtack.db.SQLiteUtils;

import java.util.List;

/**
 * 账号管理
 * 
 */
public class LekuAccountManager implements BaseHandler.WorkerArgs {

	private static LekuAccountManager MANAGER;
	private static final int QUERY_ACCOUNT = 0x1001;
	/**
	 * Returned instead of null, because BaseHandler drops a null result; this way an empty table
	 * still reaches onFinish and listener.error.
	 */
	protected static final Object NO_DATA = new Object();
	/**
	 * Obtained on the first startQueryAccount call.
	 */
	protected BaseHandler baseHandler;
	/** P端用户 **/
	public static final int ACCOUNT_P_USER = 1;
	/** C端用户 **/
	public static final int ACCOUNT_C_USER = 0;
	private QueryAccountListener listener;
	/**当前登录状态*/
	private boolean isLogin;
	
	public synchronized static LekuAccountManager getInstace() {
		
		if (MANAGER == null) {
			
			MANAGER = new LekuAccountManager();
			
		}
		
		return MANAGER;
		
	}

	private ServerBean userInfo;

	private LekuAccountManager() {}
	
	/**
	 * Independent of the stored account; it changes only through setLogin, unlike getLoginStatus.
	 */
	public boolean isLogin() {
		
		return isLogin;
		
	}
	
	public void setLogin(boolean isLogin) {
		
		this.isLogin = isLogin;
		
	}

	/** 是否登录，存在账号信息即为登录*/
	public boolean getLoginStatus() {
		
		// May query the database when nothing is cached yet.
		return this.getAccount() != null;
		
	}

	public String getSession() {
		
		String session = null;
		
		if (getLoginStatus()) {
			
			// The token is stored per account id, so switching accounts reads a different token.
			// Returns null when there is no account.
			session = PreferenceUtils.getInstance(TTApplication.getApplicationInstance()).
					getToken(userInfo.getBaseInfo().getId() + "");

		}
		
		return session;
		
	}

	public String getToken() {
		
		return getSession();
		
	}

	public void setSession(String id, String session) {
		
		PreferenceUtils.getInstance(TTApplication.getApplicationInstance()).setToken(id, session);
		
	}
	
	/**
	 * 获取用户信息更新的时间戳
	 */
	public long getUpdateInfoTime() {
		
		// Key is "id_" plus the account id, e.g. "id_15"; with no account it becomes "id_-1".
		return PreferenceUtils.getInstance(TTApplication.getApplicationInstance()).
				getUpdateInfoTime(String.format("id_%s", LekuAccountManager.getInstace().getAccountId()));
		
	}
	
	/**
	 * 设置用户信息更新的时间戳
	 * 
	 * @param ut
	 */
	public void setUpdateInfoTime(long ut) {
		
		PreferenceUtils.getInstance(TTApplication.getApplicationInstance()).
			setUpdateInfoTime(String.format("id_%s", LekuAccountManager.getInstace().getAccountId()), ut);
		
	}

	// 返回用户信息
	public ServerBean getAccount() {
		
		// Later rows are ignored. The first row is cached, so later calls skip the database; null
		// means the table is empty.
		ServerBean bean = null;
		
		if (userInfo != null) {
			
			bean = userInfo;
			
		} else {
			
			List<Object> beans = SQLiteUtils.
					getInstance(TTApplication.getApplicationInstance()).
					query("account", ServerBean.class, null, null, null);

			if (beans != null) {
				
				if (beans.size() > 0) {

					userInfo = (ServerBean)beans.get(0);
					
					bean = userInfo;
					
				}
				
			}
			
		}
		
		return bean;
		
	}

	/** 获取accountid */
	public String getAccountIdString() {
		
		// Returns "" when there is no account, while getAccountId returns -1.
		String accountId = "";
		
		ServerBean bean = this.getAccount();
		
		if (bean != null) {
			
			accountId = bean.getBaseInfo().getId() + "";
			
		}
		
		return accountId;
		
	}

	/** 获取accountid */
	public long getAccountId() {
		
		long accountId = -1L;
		
		ServerBean account = this.getAccount();
		
		if (account != null) {
			
			accountId = account.getBaseInfo().getId();
			
		}
		
		return accountId;
		
	}
	
	public int getUserType() {
		
		// Reads only the cached userInfo without loading from the table, so it returns 0 until an
		// account has been loaded or added.
		int userType = 0;//默认都是C端用户
		
		if (userInfo != null) {
			
			userType = userInfo.getBaseInfo().getUserType();
			
		}
		
		return userType;
		
	}
	
	public String getPUserService() {
		
		// Name of the first service, or "" when there are none or no account is cached.
		String serverName = "";
		
		if (userInfo != null) {
			
			if (userInfo.getServices() != null 
					&& userInfo.getServices().size() > 0) {
				
				ServiceBean sb = userInfo.getServices().get(0);
				
				serverName = sb.getServiceName();
				
			}
			
		}
		
		return serverName;
		
	}

	public int getAccountType() {
		
		// Returns -1 with no cached account, 1 when isAuth is 1 and 0 for any other value.
		int isauth = 0;
		
		if(userInfo != null) {
			
			isauth = 1 == userInfo.getBaseInfo().getIsAuth() ? 1 : 0;
			
		} else {
			
			isauth = -1;
			
		}
		
		return isauth;
	}

	public void addAccount(ServerBean userInfo) {
		
		// Replaces the cache even with null; only a non-null bean is written to the table.
		this.userInfo = userInfo;
		
		if (userInfo != null) {
			
			SQLiteUtils.getInstance(TTApplication.getApplicationInstance()).
				insertOnlyClassData(userInfo, "account", null);
			
		}
		
	}

	public void delAccount() {
		
		SQLiteUtils.getInstance(TTApplication.getApplicationInstance()).
			deleteTable("account", "");
		
	}

	public void logout() {
		
		// 退出并且删除token.
		if (userInfo != null) {
			
			// The token is cleared first, while userInfo can still supply the id; clearing the
			// cache first would lose it.
			String id = userInfo.getBaseInfo().getId() + "";
			
			setSession(id, "");
			
		}
		
		delAccount();
		
		userInfo = null;
		
	}

	public void startQueryAccount(QueryAccountListener listener) {

		// Each call replaces the listener, so only the most recent one hears the result.
		this.listener = listener;
		
		if (baseHandler == null) {
			
			baseHandler = BaseHandler.getBackGroundThread();
			
		}
		
		// The cookie 1 is not read by doInBackground.
		baseHandler.request(QUERY_ACCOUNT, 1, this);
		
	}

	@Override
	public Object doInBackground(int token, int arg, Object attach) throws BaseHandler.IException {
		
		List<Object> beans = null;
		Object result = NO_DATA;
		
		if (token == QUERY_ACCOUNT) {
			
			// Rows are read as ServerBean, the type onFinish and getAccount hand out.
			beans = SQLiteUtils.getInstance(TTApplication.getApplicationInstance()).
					query("account", ServerBean.class, null, null, null);
			
			// An empty table leaves NO_DATA as the result.
			if (!beans.isEmpty()) {
				
				result = beans;
				
			}
			
		}
		
		return result;
		
	}

	@Override
	public void onFinish(int token, int arg, int arg2, Object result) {
		
		if (token == QUERY_ACCOUNT) {
			
			// Runs on the main thread. Anything other than NO_DATA is the non-empty list from
			// doInBackground.
			if (result != NO_DATA) {
				
				List<ServerBean> beans = (List<ServerBean>)result;
				
				if (beans.size() > 0) {
					
					// Caching the first row lets later getAccount calls skip the database.
					userInfo = beans.get(0);
					
					if (listener != null) {
						
						listener.finish(userInfo);
						
					}
					
				} else {
					
					listener.error();
				}
				
			} else {
				
				listener.error();
				
			}
			
		}
		
	}

	/**
	 * finish receives the loaded account; error means the table had no rows.
	 */
	public interface QueryAccountListener {
		
		public void finish(ServerBean accInfo);
		
		public void error();
		
	}

}
