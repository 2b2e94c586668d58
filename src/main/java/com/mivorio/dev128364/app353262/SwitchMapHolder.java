/*
 * Holds two lookup tables that map the ordinals of PlaylistStatus and RepeatMode constants to case
 * numbers 1 to 3, built once when the class is first used. Entries for other constants stay 0.
 */
package com.mivorio.dev128364.app353262;

final class SwitchMapHolder
{
	/**
	 * The array length follows values(), so added enum constants get a slot holding 0.
	 */
	static final int[] switchMapErrorType = new int[PlaylistStatus.values().length];
	static final int[] switchMapRepeatMode;
	static
	{
		// NoSuchFieldError is caught for each constant separately, so if a constant is missing at
		// runtime only its entry stays 0 and the rest are still filled.
		try
		{
			switchMapErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError noSuchFieldError)
		{
			
		}
		try
		{
			switchMapErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError noSuchFieldError)
		{

		}
		try
		{
			switchMapErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError noSuchFieldError)
		{

		}
		// The repeat-mode table is sized and filled after the error table, in the same static
		// block.
		switchMapRepeatMode = new int[RepeatMode.values().length];
		try
		{
			switchMapRepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError noSuchFieldError)
		{

		}
		try
		{
			switchMapRepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError noSuchFieldError)
		{

		}
		try
		{
			switchMapRepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError noSuchFieldError)
		{

		}
	}
}
