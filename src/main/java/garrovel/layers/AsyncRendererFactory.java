/*
 * Makes a renderer for a given field and pixel size; AsyncLayer asks it for a new one on each
 * restart.
 */
package garrovel.layers;

import garrovel.field.VectorField;

public interface AsyncRendererFactory
{
    public AsyncRenderer newInstance(VectorField vf, int width, int height);
}
