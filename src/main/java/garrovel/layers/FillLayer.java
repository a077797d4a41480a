/*
 * Paints the whole layer area white at the layer's alpha, as a plain backdrop for layers drawn
 * after it.
 */
package garrovel.layers;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;

public class FillLayer extends GarroVelLayer
{
    private static final String title = "Fill";

    public FillLayer()
    {
        super();
    }

    public FillLayer(float alpha, boolean visible)
    {
        super(alpha, visible);
    }

    public FillLayer(float alpha)
    {
        super(alpha);
    }

    @Override
    public void drawLayer(Graphics2D g)
    {
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,getAlpha()));
        g.setColor(Color.WHITE);
        // Uses the size last set from the registered component; before registration the size is
        // 0x0 and nothing is filled.
        g.fillRect(0, 0, getSize().width, getSize().height);
    }

    @Override
    public String toString()
    {
        return title;
    }
}
