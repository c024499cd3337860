/*
 * Empty DAO that only passes the context to BaseDao; declares no queries.
 */
package com.allenex.mainclient.dao;

import android.content.Context;

public class AnswerRecordDao extends BaseDao {

	public AnswerRecordDao(Context context) {
		super(context);
	}

}
