package app.core.main.market.model;

/** A slide: background colour, image and the link a tap opens. */
public class Slide {
    public String link;
    public int bgColor;
    public String bg;
}
