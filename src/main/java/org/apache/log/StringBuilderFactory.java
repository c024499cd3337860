package org.apache.log;

import org.apache.commons.pool.BasePoolableObjectFactory;

/**
 * Makes the pooled StringBuilders of Logger; a returned builder is emptied.
 */
public class StringBuilderFactory extends BasePoolableObjectFactory<StringBuilder> {

	@Override
	public StringBuilder makeObject() {
		return new StringBuilder();
	}

	@Override
	public void passivateObject(StringBuilder sb) {
		sb.setLength(0);
	}
}
