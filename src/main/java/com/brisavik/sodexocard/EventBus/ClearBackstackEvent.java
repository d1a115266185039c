/*
 * Holds no data, so an instance can signal only through its class type.
 */
package com.brisavik.sodexocard.EventBus;

public class ClearBackstackEvent {
}
