/*
 * Lookup tables that turn PlaylistStatus and RepeatMode ordinals into fixed case numbers 1 to 3
 * for switch statements. Each array is sized to its enum's value count. Every constant is looked
 * up in its own try block, so if a constant is absent at run time the NoSuchFieldError is
 * swallowed and its slot stays 0, which matches no case.
 */
package com.mivorio.dev128364.app353262;

final class EnumSwitchMaps {

	static final int[] $SwitchMap$com$mivorio$dev128364$app353262$PlaylistStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev128364$app353262$RepeatMode;
	static {
		try {
			$SwitchMap$com$mivorio$dev128364$app353262$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev128364$app353262$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev128364$app353262$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$mivorio$dev128364$app353262$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev128364$app353262$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev128364$app353262$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev128364$app353262$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
