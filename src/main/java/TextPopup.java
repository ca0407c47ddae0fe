/*
 * Draws one popup at a time (a list, a text bubble or a plain panel) from static state, under a
 * header bar and over a gradient on most screens. A show method first wipes the previous state
 * through clearState, stores the geometry and, except for panels, runs setTitle, which wraps the
 * header text and clamps the box to the screen. setItem or setText then fill in the content,
 * scroll moves the page or selection, and paint draws according to mode. wrapRows does all text
 * wrapping, splitting at spaces, dots and escaped break markers. MenuStore.dirty gates most
 * drawing: show and set calls raise it and paint clears it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPopup
{

    public static int                                 mode           = -1;            // what type of popup to draw

    public static Image                               icon           = null;          // icon to show next to
                                                                                     // the header text

    private static String[]                           lines;

    /**
     * Palette passed to init, read by the COLOR_* indices 0 to 8, so it needs at least nine
     * entries.
     */
    private static int[]                              colors;

    /**
     * Height of the small bold font plus 4 px; setTitle keeps this much space free below the
     * popup, and the sound query screen uses it for centring.
     */
    private static int                                lineHeight;

    /**
     * Set by showPanel and cleared by clearState, in both cases only while MenuStore.getMode()
     * returns 1.
     */
    public static boolean                             updated;

    /**
     * This and the following saved* fields hold showPanel's raw arguments, before clamping, and
     * are written only while MenuStore.getMode() returns 1.
     */
    public static int                                 savedX;

    public static int                                 savedY;

    public static int                                 savedWidth;

    public static int                                 savedHeight;

    public static int                                 savedAlpha;

    public static int                                 savedAlign;

    /**
     * Last string passed to setText, stored under the same mode condition as the saved* fields.
     */
    public static String                              text;

    /**
     * ALIGN_TOP or ALIGN_CENTER, set by each show method.
     */
    private static int                                align          = 0;

    /**
     * True only when setText produced more than one page; scroll ignores page moves otherwise.
     */
    private static boolean                            paged;

    /**
     * Page of pages being drawn, clamped by scroll to 0..pages.length-1.
     */
    private static int                                pageIndex;

    /**
     * Strip of 8x8 arrow frames; the draw methods clip to 8x8 and shift the image to choose a
     * frame.
     */
    private static Image                              arrowImage;

    /**
     * True once the last page is shown, set at once by setText when there is a single page.
     */
    private static boolean                            atLastPage;

    /**
     * Number of list items filled in so far, as opposed to the capacity given to showList.
     */
    private static int                                itemCount      = 0;

    /**
     * Highlighted list row, copied from MenuStore.selected on every scroll call.
     */
    public static int                                 selectedIndex  = 0;

    /**
     * Zero means the multi-line header animation has not started; the first animated paint stores
     * the current time here, and only showList resets it.
     */
    private static long                               startTime;

    /**
     * The three item arrays are allocated by showList with the capacity passed to it.
     */
    private static Image[]                            itemImages;

    private static String[][]                         itemLines;

    private static int[]                              itemStyles;
    
    //image dimension
    private static int                                maxImageHeight;

    /**
     * Widest item icon seen so far; it only grows until clearState resets it, and it sets the text
     * column offset.
     */
    private static int                                maxImageWidth;

    // y bounds of the list items, checked by hitTest
    private static int[]                              itemBounds;

    /**
     * Result of setText's wrapRows call, indexed as [page][line].
     */
    private static String[][]                         pages;

    /**
     * Wrapping width for setText: the popup width less 20 px for bubbles or 10 px for panels.
     */
    private static int                                textWidth      = -1;

    /**
     * Geometry fields use -1 for unset; setTitle replaces an unset width or height with the screen
     * size.
     */
    private static int                                left           = -1;

    private static int                                top            = -1;

    private static int                                width          = -1;

    private static int                                height         = -1;

    private static int                                titleHeight    = -1;

    private static int                                titleY         = -1;

    private static int                                alpha          = -1;

    /**
     * Panel overrides for text [0], fill [1] and border [2]; -1 falls back to the palette.
     */
    private static int[]                              customColors   = new int[3];

    private static Font                               titleFont;

    private static Font                               bodyFont;

    /**
     * Images referenced by "img=" lines. Each wrapRows call replaces this array, including calls
     * made through wrapLine, so it matches the most recent wrap.
     */
    private static Image[]                            pageImages;

    /**
     * True when the title was null; paintBackground then centres the icon instead of placing it
     * before text.
     */
    private static boolean                            emptyTitle;

    // header text color index
    public static final int                           COLOR_HEADER_TEXT    = 0;

    // header background color index
    public static final int                           COLOR_HEADER         = 1;

    // body text color index
    public static final int                           COLOR_NORMAL         = 2;

    // background gradient start color index
    public static final int                           COLOR_GRADIENT_START = 3;

    // background gradient end color index and popup background color index
    public static final int                           COLOR_GRADIENT_END   = 4;

    // text color index of list items with STYLE_DARK_ORANGE
    public static final int                           COLOR_BACKGROUND     = 5;

    // selected list item background color index
    public static final int                           COLOR_FIELD_HILITE   = 6;

    // selected list item text color index
    public static final int                           COLOR_FIELD_TEXT_SEL = 7;

    // popup border color index
    public static final int                           COLOR_BORDER         = 8;

    // modes
    public static final int                           MODE_NULL            = 0;

    /**
     * Modes select which paint method paint calls; MODE_NULL draws nothing.
     */
    public static final int                           MODE_LIST            = 1;

    public static final int                           MODE_BUBBLE          = 2;

    public static final int                           MODE_PANEL           = 3;

    // alignment types
    public static final int                           ALIGN_TOP            = 0;

    /**
     * Centres list text, the title (when there is no icon) and paintText lines horizontally.
     */
    public static final int                           ALIGN_CENTER         = 1;

    // style types
    public static final int                           STYLE_DARK_ORANGE    = 2;
    
    /**
     * Must run before any show or paint call, because those read the fonts, the palette and the
     * arrow image set here. The colors array is kept by reference, not copied.
     */
    public static void init( int[] colors )
    {
        titleFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
        bodyFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        lineHeight = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL ).getHeight() + 4;
        TextPopup.colors = colors;
        arrowImage = ResourceLoader.getImage( 0 );
        MenuStore.dirty = true;
    }

    /**
     * Switches on mode and then clears dirty, so later frames redraw only what animates, such as a
     * multi-line header.
     */
    public static void paint( Graphics g )
    {
        switch ( mode )
        {
            case MODE_NULL:
                break;
            case MODE_LIST:
                paintList( g );
                break;
            case MODE_BUBBLE:
                paintBubble( g );
                break;
            case MODE_PANEL:
                paintPanel( g );
                break;
        }

        MenuStore.dirty = false;
    }

    /**
     * The itemCount parameter shadows the field: it sets the capacity of the item arrays, while
     * the field counts filled items. Any index passed to setItem must stay below this capacity.
     */
    public static void showList( int itemCount, Image icon, String title, int align, int x, int y, int width, int height, String styleName )
    {
        TextPopup.itemCount = 0;
        clearState();

        itemImages = new Image[itemCount];
        itemLines = new String[itemCount][];
        itemStyles = new int[itemCount];
        itemBounds = new int[itemCount];

        // Geometry is stored before setTitle so that setTitle can clamp it to the screen and push
        // top below the header.
        TextPopup.left = x;
        TextPopup.top = y;
        TextPopup.width = width;
        TextPopup.height = height;

        mode = MODE_LIST;
        TextPopup.align = align;

        setTitle( icon, title );

        // Restarts the header line animation from its first line.
        startTime = 0;
        MenuStore.dirty = true;
    }

    /**
     * Unlike the other show methods, bubbles always get full alpha.
     */
    public static void showBubble( Image icon, String title, int align, int left, int y, int width, int height, String styleName )
    {
        clearState();
        mode = MODE_BUBBLE;
        TextPopup.left = left;
        top = y;
        TextPopup.width = width;
        TextPopup.height = height;

        TextPopup.alpha = 255;
        TextPopup.align = align;

        setTitle( icon, title );

        // Computed after setTitle so that it uses the clamped width.
        textWidth = TextPopup.width - 20;
        MenuStore.dirty = true;
    }

    /**
     * Panels skip setTitle, so there is no header and top is not pushed down. The size is clamped
     * here instead: on a 240 px wide screen, left 200 with width 100 gives width 40.
     */
    public static void showPanel( int left, int y, int width, int height, int alpha, int align, int[] colors )
    {
        clearState();
        mode = MODE_PANEL;
        TextPopup.alpha = alpha;
        TextPopup.align = align;

        TextPopup.left = left;
        TextPopup.top = y;
        TextPopup.width = width;
        TextPopup.width = Math.min( TextPopup.width, GameMIDlet.sm_screenWidth - TextPopup.left );
        TextPopup.height = height;
        TextPopup.height = Math.min( TextPopup.height, GameMIDlet.sm_screenHeight - TextPopup.top );

        // Matches the 5 px inset paintText uses on each side.
        textWidth = TextPopup.width - 10;

        // Copies the first three entries, so a non-null array needs at least three; a null array
        // leaves the -1 values from clearState, so the palette is used.
        if ( colors != null )
        {
            for ( int i = 0; i < TextPopup.customColors.length; i++ )
            {
                TextPopup.customColors[i] = colors[i];
            }
        }

        MenuStore.dirty = true;

        if ( MenuStore.getMode() == 1 )
        {
            savedX = left;
            savedY = y;
            savedWidth = width;
            savedHeight = height;
            savedAlpha = alpha;
            savedAlign = align;
            updated = true;
        }
    }

    /**
     * Leaves mode at MODE_NULL, so nothing is drawn until the next show call.
     */
    public static void refresh()
    {
        clearState();
        MenuStore.dirty = true;
    }

    /**
     * Ignored outside list mode. The text is wrapped at once, to the popup width less 15 px and
     * the widest icon seen so far; with width 200 and a 16 px icon, lines wrap at 169 px. Items
     * set before a wider icon arrives keep their earlier wrapping.
     */
    public static void setItem( int index, Image icon, String text, int style )
    {
        if ( mode == MODE_LIST )
        {
            if ( icon != null )
            {
                maxImageHeight = Math.max( maxImageHeight, icon.getHeight() );
                maxImageWidth = Math.max( maxImageWidth, icon.getWidth() );
            }

            // The count rises by at most one per call, so items must be set in ascending order
            // from 0 for itemCount to cover them all; setting an existing index again leaves it
            // unchanged.
            if ( index + 1 > itemCount )
            {
                ++itemCount;
            }

            itemImages[index] = icon;
            itemLines[index] = wrapLine( text, width - 15 - maxImageWidth, bodyFont );
            itemStyles[index] = style;
        }
    }

    /**
     * Has no mode or bounds check, so it relies on arrays allocated by showList.
     */
    public static void setItemStyle( int index, int style )
    {
        itemStyles[index] = style;
    }

    /**
     * Must follow a show call, because it uses height and textWidth without clearing state first.
     * Each page leaves 26 px of the height free of text: with height 120 a page holds at most 94
     * px, so a 12 px font gives 7 lines per page.
     */
    public static void setText( String text )
    {
        pages = wrapRows( text, height - 16 - 10, textWidth, bodyFont );

        if ( pages.length > 1 )
        {
            paged = true;
            pageIndex = 0;
        }
        else
        {
            // With one page, paged stays false from clearState and scroll will not change pages.
            atLastPage = true;
        }

        MenuStore.dirty = true;

        if ( MenuStore.getMode() == 1 )
        {
            TextPopup.text = text;
        }
    }

    /**
     * With 3 pages at index 2, dir +1 gives 3, which is clamped back to 2, and atLastPage becomes
     * true. The list selection is copied even when no paging happens, so list navigation also goes
     * through this method.
     */
    public static void scroll( int dir )
    {
        if ( paged )
        {
            pageIndex += dir;
            pageIndex = Math.max( 0, pageIndex );
            pageIndex = Math.min( pages.length - 1, pageIndex );
            atLastPage = pageIndex == pages.length - 1;
        }

        MenuStore.dirty = true;
        selectedIndex = MenuStore.selected;
    }

    public static boolean isAtEnd()
    {
        return atLastPage;
    }

    /**
     * Wraps the title to the screen width, not the popup width, and sizes the header band that
     * paintBackground fills.
     */
    private static void setTitle( Image icon, String text )
    {
        emptyTitle = false;
        TextPopup.icon = icon;

        if ( text == null )
        {
            // A null title becomes one empty line and sets emptyTitle, so paintBackground centres
            // the icon.
            lines = new String[] { "" };
            emptyTitle = true;
        }
        else
        {
            // This local width ends with the else block; the later width checks refer to the
            // field.
            int width = GameMIDlet.sm_screenWidth - 1;

            if ( TextPopup.icon != null )
            {
                width -= 19;
            }
            else
            {
                width -= 5;
            }

            lines = wrapLine( text, width, titleFont );
        }

        // The header starts at y 0 and is at least 20 px tall, or the icon height plus 2 px if
        // that is larger.
        titleY = 0;
        titleHeight = 20;

        if ( TextPopup.icon != null )
        {
            titleHeight = Math.max( titleHeight, TextPopup.icon.getHeight() + 2 );
        }

        // Keeps the popup from overlapping the header.
        top = Math.max( top, titleY + titleHeight );

        if ( width == -1 )
        {
            width = GameMIDlet.sm_screenWidth;
        }

        width = Math.min( width, GameMIDlet.sm_screenWidth - left );

        if ( height == -1 )
        {
            height = GameMIDlet.sm_screenHeight;
        }

        // Keeps lineHeight px free at the bottom: with a 320 px screen, top 20 and lineHeight 17,
        // height is at most 283.
        height = Math.min( GameMIDlet.sm_screenHeight - top - lineHeight, height );

        MenuStore.dirty = true;
    }

    /**
     * Resets content, geometry and custom colours to their empty values. Fonts, palette, arrow
     * image, align, startTime and itemBounds are left as they were.
     */
    private static void clearState()
    {
        mode = MODE_NULL;
        lines = null;
        atLastPage = false;
        pageIndex = 0;
        itemCount = 0;
        selectedIndex = 0;

        icon = null;
        itemImages = null;
        maxImageHeight = 0;
        maxImageWidth = 0;
        
        pageImages = null;
        itemLines = null;
        itemStyles = null;
        pages = null;
        textWidth = -1;
        left = -1;
        top = -1;
        width = -1;
        height = -1;
        titleHeight = -1;
        titleY = -1;
        alpha = -1;

        for ( int i = 0; i < customColors.length; ++i )
        {
            customColors[i] = -1;
        }

        paged = false;

        if ( MenuStore.getMode() == 1 )
        {
            updated = false;
        }
    }

    /**
     * The header and gradient are handled by paintBackground; the rows are drawn only when dirty,
     * scrolled so that the selected item stays near the middle of the visible area.
     */
    private static void paintList( Graphics g )
    {
        paintBackground( g );

        if ( MenuStore.dirty )
        {
            int textHeight = bodyFont.getHeight();
            // Each row is as tall as the font or the tallest icon plus 2 px, whichever is larger.
            int itemHeight = Math.max( textHeight, maxImageHeight + 2 );

            int textX;
            int imageX;

            g.setFont( bodyFont );

            int selectedY = 0;

            // right-to-left layout
            if ( MenuStore.getSetting( 4 ) == 1 )
            {
                // The text column sits past the widest icon, counted from the right edge in
                // right-to-left layout.
                textX = left + width - 10 - maxImageWidth;
            }
            else
            {
                textX = left + 10 + maxImageWidth;
            }

            if ( MenuStore.getSetting( 4 ) == 1 )
            {
                imageX = left + width - 5;
            }
            else
            {
                imageX = left + 5;
            }

            if ( align == ALIGN_CENTER )
            {
                textX = left + ( width >> 1 );
            }

            // Rows begin 13 px below top, and 26 px of the height are kept for the arrow strips.
            int textY = top + 8 + 5;
            int space = height - 8 - 8 - 10;

            final int itemMargin = 0;

            // Counts single-line rows that fit: space 100 with itemHeight 20 shows 5 rows, and
            // itemsShownHalf is 2.
            int itemsShown = space / ( itemHeight + itemMargin );
            int itemsShownHalf = itemsShown - 1 >> 1;

            // Offsets that centre icons and text vertically inside a row.
            int imageOffsetY = itemHeight - maxImageHeight >> 1;
            int textOffsetY = itemHeight - bodyFont.getHeight() >> 1;

            int selectedItemOffset = itemHeight;
            int totalItemOffset = 0;
            int modeOffset = 0;

            // First pass: finds the running offset of the selected item and the total height,
            // where each extra wrapped line adds one font height.
            for ( int i = 0; i < itemCount; ++i )
            {
                String[] lines = itemLines[i];

                if ( i == selectedIndex )
                {
                    selectedItemOffset = totalItemOffset;
                }

                totalItemOffset += itemHeight + bodyFont.getHeight() * ( lines.length - 1 );
            }

            // Places the selected item itemsShownHalf rows below the top, clamped to the content
            // height. With offset 160, half 2, itemHeight 20, total 300 and 5 shown rows, the
            // result is 120; content shorter than the area clamps to 0.
            int screenYOffset = selectedItemOffset - itemsShownHalf * itemHeight;
            int maxScreenOffset = totalItemOffset - itemsShown * itemHeight;
            screenYOffset = Math.max( 0, Math.min( screenYOffset, maxScreenOffset ) );

            boolean hasPrev = false;
            boolean hasNext = false;
            int y = textY - screenYOffset;

            for ( int i = 0; i < itemCount; ++i )
            {
                String[] lines = itemLines[i];

                // The highlight covers every wrapped line of the selected item.
                if ( i == selectedIndex )
                {
                    g.setColor( colors[COLOR_FIELD_HILITE] );
                    if ( GameMIDlet.getGameMidlet().m_currentStartUpScreen == GameMIDlet.MULTI_LANG_QUERY_SCREEN )
                    {
                        int tempHeight = itemHeight;
                        if ( i == selectedIndex )
                        {
                            tempHeight += bodyFont.getHeight() * ( lines.length - 1 );
                        }
                        g.setColor( 0x000000 );
                        g.fillRect( left + 5, y - modeOffset, width - 10, tempHeight );
                    }
                    else
                    {
                        int tempHeight = itemHeight;
                        if ( i == selectedIndex )
                        {
                            tempHeight += bodyFont.getHeight() * ( lines.length - 1 );
                        }
                        g.fillRect( left + 5, y - modeOffset, width - 10, tempHeight );
                    }

                }

                // Dark-orange items keep their colour even when selected; other items switch to
                // the selection text colour.
                if ( itemStyles[i] == STYLE_DARK_ORANGE )
                {
                    g.setColor( colors[COLOR_BACKGROUND] );
                }
                else
                {
                    g.setColor( colors[COLOR_NORMAL] );
                    if ( GameMIDlet.getGameMidlet().m_currentStartUpScreen == GameMIDlet.MULTI_LANG_QUERY_SCREEN )
                    {
                        g.setColor( 0x000000 );
                    }

                    if ( i == selectedIndex )
                    {
                        g.setColor( colors[COLOR_FIELD_TEXT_SEL] );

                        if ( GameMIDlet.getGameMidlet().m_currentStartUpScreen == GameMIDlet.MULTI_LANG_QUERY_SCREEN )
                        {
                            g.setColor( 0xFFFFFF );
                        }
                    }
                }

                // Centre alignment uses HCENTER; top alignment anchors to the left, or to the
                // right in right-to-left layout.
                int anchor = Graphics.HCENTER | Graphics.TOP;

                if ( align == ALIGN_TOP )
                {
                    if ( MenuStore.getSetting( 4 ) == 0 )
                    {
                        anchor = Graphics.LEFT | Graphics.TOP;
                    }
                    else
                    {
                        anchor = Graphics.RIGHT | Graphics.TOP;
                    }
                }

                for ( int j = 0; j < lines.length; ++j )
                {
                    // A line is drawn only if a whole row height fits inside the content area;
                    // clipped lines flag an arrow above or below, depending on where the item sits
                    // relative to the selection.
                    if ( y >= textY && y + itemHeight <= textY + space )
                    {
                        // draw the image
                        if ( itemImages[i] != null && j == 0 )
                        {
                            int textOffsetX = 0;

                            if ( align == ALIGN_CENTER )
                            {
                                int textXCenterOffset = 0;

                                // calculate the text length of any line with
                                // the longest text
                                for ( int k = 0; k < lines.length; ++k )
                                {
                                    textXCenterOffset = Math.max( textXCenterOffset, bodyFont.stringWidth( lines[k] ) );
                                }

                                // move the image next to the centered text
                                textOffsetX = textX - ( maxImageWidth + 5 + ( textXCenterOffset >> 1 ) );
                            }

                            if ( MenuStore.getSetting( 4 ) == 1 )
                            {
                                g.drawImage( itemImages[i], imageX - textOffsetX, y + imageOffsetY - modeOffset, Graphics.RIGHT | Graphics.TOP );
                            }
                            else
                            {
                                g.drawImage( itemImages[i], imageX + textOffsetX, y + imageOffsetY - modeOffset, Graphics.LEFT | Graphics.TOP );
                            }
                        }

                        g.drawString( lines[j], textX, y + textOffsetY, anchor );
                    }
                    // still show or hide the item?
                    else
                    {
                        // before or after?
                        if ( i < selectedIndex )
                        {
                            hasPrev = true;
                        }
                        else
                        {
                            hasNext = true;
                        }
                    }
                    // Inner lines advance by font height; the last line advances by the full row
                    // height below.
                    if ( j < lines.length - 1 )
                    {
                        y += bodyFont.getHeight();
                    }
                }
                y += itemHeight;
                // Stores the on-screen bottom of each item, in ascending order, for hitTest.
                itemBounds[i] = y - modeOffset;
            }

            // The up arrow resets the clip itself; drawDownArrow always resets it.
            if ( hasPrev )
            {
                drawUpArrow( g, left + width / 2 - 4, top + 5, true );
            }
            if ( hasNext )
            {
                drawDownArrow( g, left + width / 2 - 4, top + height - 8 - 5, false );
            }
        }
    }

    /**
     * The text is drawn only when dirty; the background call still runs so the header can animate.
     */
    private static void paintBubble( Graphics g )
    {
        paintBackground( g );

        if ( MenuStore.dirty )
        {
            paintText( g, false );
        }
    }

    /**
     * Has no header or gradient, and is drawn only when dirty; alpha works only as an on/off
     * switch for the box.
     */
    private static void paintPanel( Graphics g )
    {
        if ( MenuStore.dirty )
        {
            int right = left + width;
            int bottom = top + height;

            g.setClip( left, top, right, bottom );

            // Alpha 0 leaves only the text, with no fill or border.
            if ( alpha != 0 )
            {
                // draw the filled box
                if ( customColors[1] == -1 )
                {
                    g.setColor( colors[COLOR_GRADIENT_END] );
                }
                else
                {
                    g.setColor( customColors[1] );
                }
                // The fill colour is customColors[1] if set, else the palette's gradient end
                // colour.
                g.fillRect( left, top, width, height );

                // draw the outer border
                if ( customColors[2] == -1 )
                {
                    g.setColor( colors[COLOR_BORDER] );
                }
                else
                {
                    g.setColor( customColors[2] );
                }
                // The border is drawn at left+width and top+height, one pixel past the filled
                // area.
                g.drawLine( left, top, right, top );
                g.drawLine( right, top, right, bottom );
                g.drawLine( left, bottom, right, bottom );
                g.drawLine( left, top, left, bottom );
            }

            // draw the text
            paintText( g, true );
        }
    }

    /**
     * Paints the header band, its title and the gradient under it, except on the two start-up
     * query screens, which get a plain white fill.
     */
    private static void paintBackground( Graphics g )
    {
        g.setClip( 0, 0, GameMIDlet.sm_screenWidth, GameMIDlet.sm_screenHeight );

        if ( GameMIDlet.getGameMidlet().m_currentStartUpScreen == GameMIDlet.SOUND_QUERY_SCREEN
                || GameMIDlet.getGameMidlet().m_currentStartUpScreen == GameMIDlet.MULTI_LANG_QUERY_SCREEN )
        {
            if ( MenuStore.dirty )
            {
                g.setColor( 0xFFFFFF );
                g.fillRect( 0, 0, GameMIDlet.sm_screenWidth, GameMIDlet.sm_screenHeight );

                if ( GameMIDlet.getGameMidlet().m_currentStartUpScreen == GameMIDlet.SOUND_QUERY_SCREEN )
                {
                    // Centres the text block vertically and needs pages set by setText. Since
                    // subtraction binds tighter than the shift, a 320 px screen with lineHeight
                    // 17, a 12 px font and 1 page gives 151-8-6=137.
                    top = ( GameMIDlet.sm_screenHeight - lineHeight >> 1 ) - 8 - ( bodyFont.getHeight() * pages.length >> 1 );
                }
            }
            return;
        }

        // The title x starts 6 px in from the left, or from the right in right-to-left layout; an
        // icon moves it to 20 px.
        int x = 6;

        if ( MenuStore.getSetting( 4 ) == 1 )
        {
            x = GameMIDlet.sm_screenWidth - 6;
        }

        // draw the background
        g.setColor( colors[COLOR_HEADER] );

        if ( emptyTitle )
        {
            if ( MenuStore.dirty )
            {
                g.fillRect( 0, titleY, GameMIDlet.sm_screenWidth, titleHeight );
                g.drawImage( icon, GameMIDlet.sm_screenWidth >> 1, titleY + 1, Graphics.HCENTER | Graphics.TOP );
            }
        }
        else
        {
            // Multi-line titles repaint the band on every frame, because their lines slide.
            if ( MenuStore.dirty || lines.length > 1 )
            {
                g.fillRect( 0, titleY, GameMIDlet.sm_screenWidth, titleHeight );

                if ( icon != null )
                {
                    if ( MenuStore.getSetting( 4 ) == 1 )
                    {
                        g.drawImage( icon, GameMIDlet.sm_screenWidth - 1, 1 + titleY, Graphics.RIGHT | Graphics.TOP );
                        x = GameMIDlet.sm_screenWidth - 20;
                    }
                    else
                    {
                        g.drawImage( icon, 1, 1 + titleY, Graphics.LEFT | Graphics.TOP );
                        x = 20;
                    }
                }
            }
        }

        if ( lines != null )
        {
            // Centres the title font vertically in the header band.
            int y = titleY + ( titleHeight - titleFont.getHeight() >> 1 );
            g.setColor( colors[COLOR_HEADER_TEXT] );
            g.setFont( titleFont );

            int anchor = Graphics.LEFT | Graphics.TOP;

            if ( MenuStore.getSetting( 4 ) == 1 )
            {
                anchor = Graphics.RIGHT | Graphics.TOP;
            }

            // The title is centred only when there is no icon.
            if ( icon == null && align == ALIGN_CENTER )
            {
                x = GameMIDlet.sm_screenWidth >> 1;
                anchor = Graphics.HCENTER | Graphics.TOP;
            }

            // multiple lines of text?
            if ( lines.length > 1 )
            {
                long time = System.currentTimeMillis();

                if ( startTime == 0 )
                {
                    startTime = time;
                }

                final int cycleSpeed = 1500;
                final int pauseInbetween = 500;

                // position inside one cycle over all lines plus a pause
                int elapsed = ( int ) ( time - startTime );
                int cycleTime = elapsed % ( cycleSpeed * lines.length + pauseInbetween );

                int line = cycleTime / cycleSpeed;
                int animTime = cycleTime % cycleSpeed;

                // showing line of text?
                if ( line < lines.length )
                {
                    animTime -= cycleSpeed - pauseInbetween;
                }
                // pause at the end, the first line slides back in
                else
                {
                    line = -1;
                }

                // Saved so that clipping to the header does not limit the drawing that follows.
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();

                // set the clip to the header size so we don't draw outside of
                // it
                g.setClip( 0, titleY, GameMIDlet.sm_screenWidth, titleHeight );

                // while animTime is negative only the current line is drawn,
                // after that it slides up and the next line follows
                String line1 = null;
                String line2 = null;

                if ( line >= 0 )
                {
                    line1 = lines[line];
                }

                if ( animTime < 0 )
                {
                    if ( line1 != null )
                    {
                        // centered on this line
                        g.drawString( line1, x, y, anchor );
                    }
                }
                else
                {
                    // On the last line there is no next line, so that line slides out alone.
                    if ( line + 1 < lines.length )
                    {
                        line2 = lines[line + 1];
                    }

                    // time to animate between lines
                    int slideY = titleHeight * animTime / pauseInbetween;

                    if ( line1 != null )
                    {
                        g.drawString( line1, x, y - slideY, anchor );
                    }
                    if ( line2 != null )
                    {
                        g.drawString( line2, x, y + titleHeight - slideY, anchor );
                    }
                }

                // restore the clip
                g.setClip( clipX, clipY, clipWidth, clipHeight );
            }
            else
            {
                if ( MenuStore.dirty )
                {
                    g.drawString( lines[0], x, y, anchor );
                }
            }
        }

        // draw the background
        if ( MenuStore.dirty )
        {
            // Fills from the header bottom to the screen bottom in 4 px bands, moving each colour
            // channel by a fixed step per band.
            int top = titleY + titleHeight;
            int fillColorSplit = 4;

            // generate the colors to gradient between
            int color = colors[COLOR_GRADIENT_START];

            // Each channel's step is (end minus start) divided by the number of bands, masked into
            // its own bits. With 75 bands, red going from 0x00 to 0x96 steps by 0x020000. Fewer
            // than 4 px below the header gives zero bands and a division by zero.
            int colorInc = ( ( colors[COLOR_GRADIENT_END] & 0xFF0000 ) - ( color & 0xFF0000 ) ) / ( ( GameMIDlet.sm_screenHeight - top ) / fillColorSplit ) & 0xFF0000
                    | ( ( colors[COLOR_GRADIENT_END] & 0x00FF00 ) - ( color & 0x00FF00 ) ) / ( ( GameMIDlet.sm_screenHeight - top ) / fillColorSplit ) & 0x00FF00
                    | ( ( colors[COLOR_GRADIENT_END] & 0x0000FF ) - ( color & 0x0000FF ) ) / ( ( GameMIDlet.sm_screenHeight - top ) / fillColorSplit ) & 0x0000FF;

            for ( int y = top; y < GameMIDlet.sm_screenHeight; y += fillColorSplit )
            {
                g.setColor( color );
                g.fillRect( 0, y, GameMIDlet.sm_screenWidth, fillColorSplit );
                color += colorInc;
            }
        }
    }

    /**
     * Draws the current page inside the box; the flag only decides whether the last page gets its
     * end arrow.
     */
    private static void paintText( Graphics g, boolean arrow )
    {
        int x0 = left;
        int x1 = left + width;
        int xc = left + width / 2;
        int y0 = top;
        int y1 = top + height;

        // Text begins 13 px below top: 5 px here plus 8 px added after the optional up arrow.
        int y = y0 + 5;

        int fontHeight = bodyFont.getHeight();

        int x = x0 + 5;

        if ( MenuStore.getSetting( 4 ) == 1 )
        {
            x = x1 - 5;
        }

        // Bubbles indent 5 px more, away from the anchored edge.
        if ( mode == MODE_BUBBLE )
        {
            if ( MenuStore.getSetting( 4 ) == 0 )
            {
                x += 5;
            }
            else
            {
                x -= 5;
            }
        }

        if ( customColors[0] == -1 )
        {
            g.setColor( colors[COLOR_NORMAL] );
        }
        else
        {
            g.setColor( customColors[0] );
        }

        // On the sound query screen the text is always black.
        if ( GameMIDlet.getGameMidlet().m_currentStartUpScreen == GameMIDlet.SOUND_QUERY_SCREEN )
        {
            g.setColor( 0x000000 );
        }

        g.setFont( bodyFont );

        // show the up arrow when there is a previous page
        if ( paged && pageIndex > 0 )
        {
            drawUpArrow( g, xc - 4, y0 + 2, false );
        }
        
        y += 8;

        // set the clip so the text stays within bounds
        g.setClip( x0, y0, x1, y1 );

        for ( int j = 0; j < pages[pageIndex].length; ++j )
        {
            // "img=" lines are placeholders from wrapRows whose number indexes pageImages; images
            // advance y by their own height rather than by the font height.
            if ( pages[pageIndex][j].indexOf( "img=" ) == -1 )
            {
                int anchor;
                // Screen id 35 centres lines just as ALIGN_CENTER does.
                if ( align == ALIGN_CENTER || MenuStore.getScreenId() == 35 )
                {
                    g.drawString( pages[pageIndex][j], xc, y, Graphics.HCENTER | Graphics.TOP );
                }
                else
                {
                    if ( MenuStore.getSetting( 4 ) == 0 )
                    {
                        anchor = Graphics.LEFT | Graphics.TOP;
                    }
                    else
                    {
                        anchor = Graphics.RIGHT | Graphics.TOP;
                    }
                    g.drawString( pages[pageIndex][j], x, y, anchor );
                }
                y += fontHeight;
            }
            else
            {
                // When no images were collected, the placeholder is skipped and y does not move.
                if ( pageImages == null || pageImages.length == 0 )
                {
                }
                else
                {
                    int index;
                    index = Integer.parseInt( pages[pageIndex][j].substring( 4 ) );

                    if ( align == ALIGN_CENTER || MenuStore.getScreenId() == 35 )
                    {
                        g.drawImage( pageImages[index], xc, y, Graphics.HCENTER | Graphics.TOP );
                    }
                    else
                    {
                        if ( MenuStore.getSetting( 4 ) == 0 )
                        {
                            g.drawImage( pageImages[index], x, y, Graphics.LEFT | Graphics.TOP );
                        }
                        else
                        {
                            g.drawImage( pageImages[index], x, y, Graphics.RIGHT | Graphics.TOP );
                        }
                    }

                    y += pageImages[index].getHeight();
                }
            }
        }

        // A single-page bubble gets no arrow; panels mark the last page with the end frame, and
        // earlier pages show the plain down frame.
        if ( atLastPage )
        {
            if ( arrow )
            {
                drawDownArrow( g, xc - 4, y1 - 8 - 1, true );
            }
        }
        else if ( paged )
        {
            drawDownArrow( g, xc - 4, y1 - 8 - 1, false );
        }

        // restore the clip
        g.setClip( 0, 0, GameMIDlet.sm_screenWidth, GameMIDlet.sm_screenHeight );
    }

    /**
     * The clip exposes the frame at the top of the image. With restoreClip false the clip stays
     * 8x8 until the caller resets it, as paintText does right after.
     */
    private static void drawUpArrow( Graphics g, int x, int y, boolean restoreClip )
    {
        g.setClip( x, y, 8, 8 );
        g.drawImage( arrowImage, x, y, Graphics.LEFT | Graphics.TOP );
        if ( restoreClip )
        {
            // restore the clip
            g.setClip( 0, 0, GameMIDlet.sm_screenWidth, GameMIDlet.sm_screenHeight );
        }
    }

    private static void drawDownArrow( Graphics g, int x, int y, boolean atEnd )
    {
        // the arrow image holds several 8x8 frames, the clip shows one of them
        if ( atEnd )
        {
            // Shifting the image up 16 px shows its third frame; the other branch shifts 8 px and
            // shows the second.
            int imageY = y - 2 * 8;

            g.setClip( x, y, 8, 8 );
            g.drawImage( arrowImage, x, imageY, Graphics.LEFT | Graphics.TOP );
        }
        else
        {
            g.setClip( x, y, 8, 8 );
            g.drawImage( arrowImage, x, y - 8, Graphics.LEFT | Graphics.TOP );
        }

        // restore the clip
        g.setClip( 0, 0, GameMIDlet.sm_screenWidth, GameMIDlet.sm_screenHeight );
    }

    /**
     * Wraps without a height limit and returns only the first page, so text after a page-break
     * marker is dropped. It also replaces pageImages.
     */
    public static String[] wrapLine( String str, int width, Font f )
    {
        return wrapRows( str, -1, width, f )[0];
    }

    /**
     * Splits a string into pages of lines that fit the given width. "\n"
     * starts a new line, "\p" starts a new page and lines containing "img="
     * are replaced by the referenced image.
     * 
     * @param str The string to split
     * @param height The max height of a page, -1 for no limit
     * @param width The max width of the lines
     * @param f The used font
     * @return an array of pages, each page holds the strings of its lines
     */
    public static String[][] wrapRows( String str, int height, int width, Font f )
    {
        // str must not be null. An empty string gives one page holding one empty line: the loop
        // runs once, no split occurs, and the empty remainder is added at the end.
        int strLen = str.length();
        int pos = 0;
        int lastPos;

        Vector rows = new Vector();
        Vector lines = null;

        Vector images = new Vector();

        // the line left over from the last pass
        String prevLine = null;

        int lineHeight = 0;
        int lineWidth = 0;

        int fontHeight = f.getHeight();

        // The marker positions are cached and searched again only once pos has moved past them.
        int lineBreakIndex = 0;
        int pageBreakIndex = 0;

        do
        {
            int nextPos;
            int breakPos;
            boolean split = false;
            boolean newPage = false;
            boolean forceSplit = false;

            int curLineHeight = fontHeight;

            if ( lines == null )
            {
                lines = new Vector();
                lineHeight = 0;
            }

            // find next line break or page break
            if ( lineBreakIndex <= pos )
            {
                // Searches for a backslash followed by n (or p for page breaks), not for a newline
                // character; nextPos skips both characters.
                lineBreakIndex = str.indexOf( "\\n", pos );

                if ( lineBreakIndex == -1 )
                {
                    lineBreakIndex = strLen;
                }
            }

            if ( pageBreakIndex <= pos )
            {
                pageBreakIndex = str.indexOf( "\\p", pos );

                if ( pageBreakIndex == -1 )
                {
                    pageBreakIndex = strLen;
                }
            }

            // The earlier marker ends this segment; the two are equal only when neither exists and
            // both hold strLen.
            if ( pageBreakIndex < lineBreakIndex )
            {
                lastPos = pos;
                breakPos = pageBreakIndex;
                nextPos = pageBreakIndex + 2;
                newPage = true;
                split = true;
            }
            else if ( lineBreakIndex < pageBreakIndex )
            {
                lastPos = pos;
                breakPos = lineBreakIndex;
                nextPos = lineBreakIndex + 2;
                split = true;
            }
            else
            {
                lastPos = pos;
                breakPos = strLen;
                nextPos = strLen;
            }

            // go to the last character of this row
            // round down to closest ".", " ", or linebreak

            // find next one
            int nextSpace = str.indexOf( ' ', lastPos );
            int nextDot = str.indexOf( '.', lastPos );
            // A break candidate is the next space, or the position just after a dot, unless the
            // dot is followed by another dot or a space, in which case the space (or the string
            // end) is used. In "Hi.there now" the first candidate is 3, right after the dot.
            int newPos = nextSpace == -1 && nextDot == -1 ? strLen : nextSpace == -1 ? ( nextDot + 1 < strLen ? str.charAt( nextDot + 1 ) == '.' || str.charAt( nextDot + 1 ) == ' ' ? strLen : nextDot + 1 : strLen ) : ( nextDot == -1 ? nextSpace
                    : nextDot < nextSpace   ? ( nextDot + 1 < strLen ? str.charAt( nextDot + 1 ) == '.' || str.charAt( nextDot + 1 ) == ' ' ? nextSpace : nextDot + 1 : nextSpace ) : nextSpace );

            // A candidate never runs past the current marker.
            newPos = Math.min( newPos, breakPos );

            int substringWidth = lineWidth + f.substringWidth( str, lastPos, newPos - lastPos );

            int prevNewPos = -1;

            // Extends the candidate while the text still measures strictly under the width;
            // prevNewPos keeps the last candidate that fitted.
            while ( substringWidth < width && newPos != -1 )
            {
                prevNewPos = newPos;

                // next line break or page break?
                if ( newPos == breakPos )
                {
                    break;
                }

                nextSpace = str.indexOf( ' ', newPos + 1 );
                nextDot = str.indexOf( '.', newPos + 1 );

                newPos = nextSpace == -1 && nextDot == -1 ? strLen : nextSpace == -1 ? ( nextDot + 1 < strLen ? str.charAt( nextDot + 1 ) == '.' || str.charAt( nextDot + 1 ) == ' ' ? strLen : nextDot + 1 : strLen )
                        : ( nextDot == -1 ? nextSpace : nextDot < nextSpace   ? ( nextDot + 1 < strLen ? str.charAt( nextDot + 1 ) == '.' || str.charAt( nextDot + 1 ) == ' ' ? nextSpace : nextDot + 1 : nextSpace ) : nextSpace );

                if ( newPos > breakPos || newPos == -1 )
                {
                    newPos = breakPos;
                }

                substringWidth = lineWidth + f.substringWidth( str, lastPos, newPos - lastPos );
            }

            // set the next position to start from
            if ( prevNewPos == -1 )
            {
                // not even the first word fits
                forceSplit = true;
            }
            else if ( prevNewPos < breakPos )
            {
                breakPos = prevNewPos;
                nextPos = breakPos;

                // skip spaces
                if ( str.charAt( breakPos ) == ' ' )
                {
                    nextPos++;
                }

                split = true;
                newPage = false;
            }

            int newLineWidth = lineWidth + f.substringWidth( str, lastPos, breakPos - lastPos );

            String temp = str.substring( lastPos, breakPos );

            // Adds characters until the prefix reaches the width. With 10 px characters and width
            // 35, widths 10, 20 and 30 fit, 40 does not, so the line keeps 3 characters.
            if ( forceSplit )
            {
                // break inside the word after the last character that fits
                int trialEndPos = lastPos;
                String newTemp = null;

                do
                {
                    trialEndPos++;
                    newTemp = str.substring( lastPos, trialEndPos );

                    if ( f.stringWidth( newTemp ) >= width )
                    {
                        trialEndPos--;
                        break;
                    }

                    temp = newTemp;
                }
                while ( trialEndPos < strLen );

                nextPos = trialEndPos;

                split = true;
            }

            lineWidth = newLineWidth;

            if ( split )
            {
                // store the line or image
                if ( temp.indexOf( "img=" ) != -1 )
                {
                    Image image = ResourceLoader.getImage( Integer.parseInt( temp.substring( 4 ) ) );
                    images.addElement( image );
                    temp = "img=" + ( images.size() - 1 );
                    curLineHeight = image.getHeight();
                }

                // room to show this line?
                if ( height != -1 && lineHeight + curLineHeight > height )
                {
                    rows.addElement( lines );

                    lines = new Vector();

                    lineHeight = 0;
                }

                lines.addElement( temp );
                lineHeight += curLineHeight;

                // A stored line leaves no remainder, so prevLine becomes null below.
                temp = null;

                lineWidth = 0;
            }

            // start a new page?
            if ( newPage )
            {
                rows.addElement( lines );
                lines = null;
            }

            // Text that fitted without a split, such as the tail of the string, is kept for the
            // leftover handling after the loop.
            prevLine = temp;

            pos = nextPos;
        }
        while ( pos < strLen );

        // if we have left-over lines, add them
        if ( lines != null )
        {
            if ( prevLine != null )
            {
                int curLineHeight = fontHeight;

                // was it an img row?
                if ( prevLine.indexOf( "img=" ) != -1 )
                {
                    Image image = ResourceLoader.getImage( Integer.parseInt( prevLine.substring( 4 ) ) );
                    images.addElement( image );
                    prevLine = "img=" + ( images.size() - 1 );
                    curLineHeight = image.getHeight();
                }

                // room to show this line?
                if ( height != -1 && lineHeight + curLineHeight > height )
                {
                    rows.addElement( lines );

                    lines = new Vector();
                }

                lines.addElement( prevLine );
            }

            rows.addElement( lines );
        }

        // convert all the rows (array of vectors) into one [][] array
        String[][] ret = new String[rows.size()][];

        for ( int i = 0; i < rows.size(); ++i )
        {
            Vector curRowLines = ( Vector ) rows.elementAt( i );
            int lineCount = curRowLines.size();

            ret[i] = new String[lineCount];

            for ( int j = 0; j < lineCount; ++j )
            {
                ret[i][j] = ( String ) curRowLines.elementAt( j );
            }
        }

        // Images are indexed by the numbers written into the "img=" placeholders of this result.
        pageImages = new Image[images.size()];
        for ( int i = 0; i < images.size(); ++i )
        {
            pageImages[i] = ( Image ) images.elementAt( i );
        }

        return ret;
    }

    /**
     * Returns -3 for the top 13 px strip, -2 for the bottom strip, a list item index in between,
     * -4 outside a panel, and otherwise -1. Later checks override earlier ones.
     */
    public static int hitTest( int xp, int yp )
    {
        int elementId = -1;

        // scroll buttons?
        if ( yp >= top && yp <= top + 8 + 5 && xp >= left && xp <= left + width )
        {
            // top scroll arrow
            elementId = -3;
        }
        else if ( yp <= top + height && yp >= top + height - 8 - 5 && xp >= left && xp <= left + width )
        {
            // bottom scroll arrow
            elementId = -2;
        }

        // scroll area for list?
        if ( mode == MODE_LIST && yp > top + 8 + 5 && yp < top + height - 8 - 5 && xp >= left && xp <= left + width )
        {
            // see which option was selected
            for ( int i = 0; i < itemBounds.length; ++i )
            {
                // Bounds ascend, so the first bound below which yp lies is the item under the
                // point: with bounds 40, 60 and 80, yp 55 picks item 1. Points past every bound
                // stay -1.
                int bound = itemBounds[i];

                if ( yp < bound )
                {
                    elementId = i;
                    break;
                }
            }
        }

        // outside of the panel?
        if ( mode == MODE_PANEL && ( xp < left || xp > left + width || yp < top || yp > top + height ) )
        {
            elementId = -4;
        }

        return elementId;
    }
}
