/*
 * Shows the field as a streamline texture drawn by strokes. It gives AsyncLayer a factory that
 * builds an IntegrateAndDrawRenderer for the current field and size.
 */
package garrovel.layers;

import garrovel.field.VectorField;

public class IntegrateAndDrawLayer extends AsyncLayer
{
    private static final String title = "Integrate and Draw";
    private static AsyncRendererFactory factory = null;

    public IntegrateAndDrawLayer() 
    {
        super();
    }
    
    public IntegrateAndDrawLayer(float alpha, boolean visible)
    {
        super(alpha, visible);
    }
    
    public IntegrateAndDrawLayer(float alpha)
    {
        super(alpha);
    }    

    /**
     * The factory is built on the first call and stored statically, so all IntegrateAndDrawLayer
     * instances share one.
     */
    public AsyncRendererFactory getRendererFactory()
    {
        if(factory == null)
        {
            factory = new AsyncRendererFactory()
            {
                public AsyncRenderer newInstance(VectorField vf, int width, int height)
                {
                    return new IntegrateAndDrawRenderer(vf, width, height);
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
