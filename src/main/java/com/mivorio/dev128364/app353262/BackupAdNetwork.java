package com.mivorio.dev128364.app353262;

/**
 * Ad-service stand-in: this build holds no ad SDK, so this network never shows a banner.
 */
public final class BackupAdNetwork extends NoOpAdNetwork {
}
