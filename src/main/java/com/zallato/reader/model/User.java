package com.zallato.reader.model;

/**
 * The signed-in account, shared by the whole process; also the Gson type of a response's
 * "account". account_id is null while signed out.
 */
public class User {

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static final User instance = new User();

	private String account_id;
	private String username;
	private String email;
	private int level;

	/**
	 * Gson can still call this private constructor, so each parsed account is a new User apart
	 * from the shared instance.
	 */
	private User() {
	}

	public static User getInstance() {
		return instance;
	}

	/**
	 * Signs out: every field goes back to its empty value, account_id to null.
	 */
	public void clear() {
		// Fields are reset in place, so code holding getInstance() sees the signed-out state.
		account_id = null;
		username = null;
		email = null;
		level = 0;
	}

	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
