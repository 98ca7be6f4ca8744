package com.miratra.sc.application.util;

/**
 * What a VM detection rests on: both names agree (regular), they disagree (conflicting), or
 * only the manufacturer or only the product name told.
 */
public enum VmDetectionSource {
    regular, conflicting, manufacturer, name
}
