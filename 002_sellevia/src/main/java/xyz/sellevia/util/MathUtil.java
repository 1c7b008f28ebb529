package xyz.sellevia.util;

public final class MathUtil {
}
