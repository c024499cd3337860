/*
 * Declares an offline database helper whose only method, initDB, is empty.
 */
package com.allenex.mainclient.db;

public class DBHelper4Offline{

	private void initDB() {
	}

}
