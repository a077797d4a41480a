/*
 * Shows the field as a fast line-integral-convolution texture. It gives AsyncLayer a factory that
 * builds a FastLICRenderer for the current field and size.
 */
package garrovel.layers;

import garrovel.field.VectorField;

public class FastLICLayer extends AsyncLayer
{
    private static final String title = "Fast LIC";
    private static AsyncRendererFactory factory = null;

    public FastLICLayer() 
    {
        super();
    }

    public FastLICLayer(float alpha, boolean visible)
    {
        super(alpha, visible);
    }

    public FastLICLayer(float alpha)
    {
        super(alpha);
    }    

    /**
     * The factory is built on the first call and stored statically, so every FastLICLayer shares
     * one instance.
     */
    public AsyncRendererFactory getRendererFactory()
    {
        if(factory == null)
        {
            factory = new AsyncRendererFactory()
            {
                public AsyncRenderer newInstance(VectorField vf, int width, int height)
                {
                    return new FastLICRenderer(vf, width, height);
                }
            };
        }
        return factory;
    }

    public String toString()
    {
        return title;
    }
}
