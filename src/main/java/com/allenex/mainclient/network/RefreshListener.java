package com.allenex.mainclient.network;

public interface RefreshListener {

	void refresh();
}
