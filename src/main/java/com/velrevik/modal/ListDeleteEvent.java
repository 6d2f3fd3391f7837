/*
 * Event type with no fields; only its class carries meaning.
 */
package com.velrevik.modal;

public class  ListDeleteEvent {
}
