package com.mibevan.vcenter2.security.client;

import java.io.Serializable;

/**
 * A first attempt at Role base access
 * @see ISecurity
 */
public class User implements Serializable{
	
	/**
	 * Fixed serialization id, so client and server must share this class unchanged.
	 */
	private static final long serialVersionUID = -4529685018407851162L;
	/**
	 * A new User is "anon" with noaccess until the role is set.
	 */
	public enum UserRole { 	admin,		readonly,		noaccess	}
	private String mUserName = "anon";
	private UserRole userRole = UserRole.noaccess;
	
	/**
	 * Admin is the option we care about at the moment
	 * @return true if the user has the admin role
	 */
	public boolean isAdmin(){
		// The readonly role is not admin.
		return userRole == UserRole.admin;
	}
	
	public UserRole getUserRole(){
		return userRole;
	}
	
	public String getUserName(){
		return mUserName;
	}
	
	public void setUserRole(UserRole userRole){
		this.userRole = userRole;
	}
	
	public void setUserName(String userName){
		mUserName = userName;
	}
	
	public String toString(){
		// A new instance prints "User: 'anon' Admin:No".
		return "User: '"  + mUserName + "' Admin:" + (isAdmin() ? "Yes" : "No");
	}

}
