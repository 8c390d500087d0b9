package com.doodlemobile.gamecenter.fullscreen;

/** Stand-in for the ad platform's listener types, spelt as MainActivity calls them. */
public class Resources
{
	public interface GetServerTimeListener
	{
		void onServerTimeRecived(long time);
	}

	public interface FullScreenCloseListener
	{
		void onFullSCreenClosed();
	}
}
