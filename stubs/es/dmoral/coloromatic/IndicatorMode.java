// Replacement for the ColorOMatic colour dialog, which no registry here serves.
package es.dmoral.coloromatic;

public enum IndicatorMode {
  HEX
}
