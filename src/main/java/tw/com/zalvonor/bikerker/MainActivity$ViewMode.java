package tw.com.zalvonor.bikerker;

/**
 * Stored by ordinal in preferences, so constant order matters.
 */
enum MainActivity$ViewMode {
   LIST,
   MAP
}
