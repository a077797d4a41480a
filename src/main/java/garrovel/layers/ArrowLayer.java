/*
 * Shows the vector field as an arrow plot. It gives AsyncLayer a factory that builds an
 * ArrowRenderer for the current field and size.
 */
package garrovel.layers;

import garrovel.field.VectorField;

public class ArrowLayer extends AsyncLayer
{
    private static final String title = "Arrow Plot";
    private static AsyncRendererFactory factory = null;

    public ArrowLayer() 
    {
        super();
    }

    public ArrowLayer(float alpha, boolean visible)
    {
        super(alpha, visible);
    }

    public ArrowLayer(float alpha)
    {
        super(alpha);
    }    

    /**
     * The factory is built on the first call and kept in a static field, so all ArrowLayer
     * instances share it; it holds no state of its own.
     */
    public AsyncRendererFactory getRendererFactory()
    {
        if(factory == null)
        {
            factory = new AsyncRendererFactory()
            {
                public AsyncRenderer newInstance(VectorField vf, int width, int height)
                {
                    return new ArrowRenderer(vf, width, height);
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
