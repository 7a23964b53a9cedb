package cc.calmenix.util;

/**
 * App list sort modes; SortModeMap maps each ordinal to a case of SortComparator
 * (TOTAL_COUNT 4, DOWNLOAD_COUNT 2, COUNT 1, BYTES 3).
 */
public enum SortModes
{
    TOTAL_COUNT,
    DOWNLOAD_COUNT,
    COUNT,
    BYTES
}
