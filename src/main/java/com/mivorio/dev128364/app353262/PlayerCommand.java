/*
 * One constant, SEEK_TO; no other command is defined.
 */
package com.mivorio.dev128364.app353262;

/** Commands a player may support. */
enum PlayerCommand {
    SEEK_TO;
}
