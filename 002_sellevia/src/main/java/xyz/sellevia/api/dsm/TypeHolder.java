package xyz.sellevia.api.dsm;

public interface TypeHolder {

  DSMType getType();
}
