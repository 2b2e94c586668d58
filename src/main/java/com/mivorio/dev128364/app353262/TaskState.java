/*
 * Five lifecycle states; nothing here restricts which transitions between them are allowed.
 */
package com.mivorio.dev128364.app353262;

enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED;
}
