package xyz.sellevia.style;

/**
 * Per-document register of the HTML writer's styles. The rules themselves are kept by the style
 * frames (StyleWriter); this object only marks the document that owns them.
 */
final class StyleRegister
{
}
