package com.mivorio.dev128364.app353262;

// No functional difference from Cancelable - tagging interface
public interface CancelableTask extends Cancelable {
}
