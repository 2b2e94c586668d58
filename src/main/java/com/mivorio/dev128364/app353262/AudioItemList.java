package com.mivorio.dev128364.app353262;

/**
 * The list a RankedItemSorter ranks for; the sorter keeps it but reads nothing from it.
 */
final class AudioItemList {
}
