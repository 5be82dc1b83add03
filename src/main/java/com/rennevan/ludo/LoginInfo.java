/*
 * Holds a user name and password pair given at construction.
 */
package com.rennevan.ludo;

class LoginInfo
{
	String userName = null;
	String password = null;
	
	LoginInfo (LudoGameController aMidlet, String aName, String aPassword)
	{
		userName = aName;
		password = aPassword;
	}
	

}
