/*
 * Shows an image control inside a row, either as a scaled image or, when the image panel has no
 * image, as a text label that names the image kind. afterInit fills a cached image field on
 * demand, then chooses the panel content and its alignment. applyChange reloads icon images when
 * the control's context object changes, and it reruns afterInit when the measure unit's resolution
 * differs from the image panel's. defaultPreferredSize caps the image width only while it
 * measures, and updateBorderInsets picks borders for the image case or the label case. The
 * properties dialog passes its chosen image back through onPropertiesClosed.
 */
package xyz.sellevia.ui;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.element.Constants;
import xyz.sellevia.element.ElementBase;
import xyz.sellevia.element.ImageControl;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.renderer.ImagePanel;
import xyz.sellevia.renderer.SegmentedBorder;
import xyz.sellevia.renderer.TabPanel;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.d.sources.FormattingPanel;
import xyz.sellevia.d.sources.OtherPanel;
import xyz.sellevia.d.sources.OutputFilePanel;
import xyz.sellevia.d.sources.SourcePanel;
import xyz.sellevia.ui.target.HypertextGroup;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.ImageUtil;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

final class ImageFieldRow extends ControlView {
// vars

   // the element type

   private ImageControl imageControl;


// ctor

   @Override
   protected final void initView( ParagraphPane C, ElementBase E )
   {
      // imageControl is set first so it is ready for any override run from super.initView.
      imageControl = (ImageControl) E;

      super.initView( C, E );
   }

   // preferred size

   @Override
   protected final Dimension defaultPreferredSize()
   {
      int         w, h, cw;
      Insets      ib, i;
      Dimension   z;

      // Width and height start as the row's own insets, which are added to the panel's preferred
      // size at the end.
      ib = getInsets();

      w = ib.left +ib.right;
      h = ib.top +ib.bottom;

      if (imagePanel.hasImage())
      {
         i = panel.getInsets();

         // Element type 15 measures against the row's current width; other types measure against
         // the layout's content width.
         cw = getElementType() == 15 ? getWidth() : layout.getContentWidth();

         // The cap is the content width minus the row and panel side insets, e.g. 200 − (2+2) −
         // (1+1) = 194, and the scaled size is recomputed against it before the panel is measured.
         imagePanel.setMaxWidth( cw -ib.left -ib.right -i.left -i.right );

         imagePanel.updateScaledSize();

         z = panel.getPreferredSize();

         // Both limits are cleared again, so the cap holds only for this measurement.
         imagePanel.clearMaxWidth();
         imagePanel.clearMaxHeight();
      }
      else
         z = panel.getPreferredSize();

      z.width += w;
      z.height += h;

      return z;
   }// defaultPreferredSize

   @Override
   final void refreshLayout()
   {
      // afterInit runs first, so the panel holds the current image or label before super lays it
      // out.
      afterInit();

      super.refreshLayout();
   }

   @Override
   protected final String describeElement()
   {
      String expr, txt;

      // kind picks the expression that describes the source; kinds other than 0 to 3 leave expr
      // null, and the text is then just the kind's label.
      int kind = imageControl.getImageType();

      expr = null;

      switch (kind)
      {
         case 0 :   // file

            expr = imageControl.getResolvedPath();
            break;

         case 1 :   // URL

            expr = imageControl.getImageUrlExpr().getPattern();
            break;

         case 2 :   // resource

            expr = imageControl.getImageResourceExpr().getPattern();
            break;

         case 3 :   // binary object

            expr = imageControl.getBinaryObjectExpr().getPattern();
            break;
      }

      txt = Constants.imageTypeLabels[ kind ];

      // Line breaks are flattened and the result is trimmed; only a non-empty expression is
      // appended, as label={ expr }. The whole text follows super's description after a comma and
      // two spaces.
      if (expr != null && (expr = StringUtil.flattenLines( expr ).trim()).length() > 0)
         txt = StringUtil.format( "%1%={ %2% }", txt, expr );

      return StringUtil.format( "%1%,  %2%", super.describeElement(), txt );
   }// describeElement

// implement ViewElement


   @Override
   protected final TabbedDialog createPropertiesDialog( String title )
   {
      TemplateFrame F = getContext();

      // Tab order is the component panel, then the Image group (source, output file and other
      // panels), then formatting and hypertext; isNew goes to the source tab and to addTabSelected
      // for the Image group.
      TabbedDialog D = new TabbedDialog( F, title );

      TabPanel P;

      // Image

      P = new TabPanel( F, "Image" );

      SourcePanel s = new SourcePanel( F, imageControl );

      P.addTab( s, isNew );

      P.addTab( new OutputFilePanel( F, imageControl ) );

      P.addTab( new OtherPanel( F, imageControl ) );

      D.addTab( new ComponentPanel( F, imageControl, isNew ) );

      D.addTabSelected( P, isNew );

      D.addTab( new FormattingPanel( this, isNew ) );

      D.addTab( new HypertextGroup( F, imageControl, isNew ) );

      // The source preview is updated only after every tab has been built.
      s.updatePreview();

      return D;
   }// createPropertiesDialog

   @Override
   protected final void onPropertiesClosed( TabbedDialog D )
   {
      SourcePanel       s;

      // The source panel is found by its tab id, and its image replaces the cached one before
      // super runs. afterInit reloads from the control only when the cache is null, so a non-null
      // image here is the one the row shows next.
      s = (SourcePanel) D.findTab( "03101518" );

      image = s.getImage();

      super.onPropertiesClosed( D );
   }
// ui state


   private Image     image = null;

   private ImagePanel   imagePanel;

   private JLabel    textLabel;

   private SegmentedBorder    borderHolder;
   private Border          plainBorder;
   private Border          framedBorder;
   private Border          paddedBorder;
   private Border          outerBorder;

   private JPanel    panel;

   private FormLayout   alignment;

   /**
    * Context object whose small or big icon name was last read; applyChange compares it by
    * identity to decide whether icon images must be reloaded.
    */
   private Element2     lastIcon = null;


   // build component display

   @Override
   protected final JComponent createContentComponent()
   {
      imagePanel = new ImagePanel( this.getContext() );

      textLabel = new JLabel();

      // The label gets 3 px side padding and sends mouse and motion events to this row as its
      // listener.
      textLabel.setBorder( BorderFactory.createEmptyBorder( 0, 3, 0, 3 ) );
      textLabel.addMouseListener( this );
      textLabel.addMouseMotionListener( this );

      // plainBorder is the shared segment holder itself, and framedBorder adds 1 px left and right
      // inside it; all four borders are built once here and swapped by updateBorderInsets.
      borderHolder = new SegmentedBorder();

      // image

      plainBorder = borderHolder;

      framedBorder = BorderFactory.createCompoundBorder(
            borderHolder, BorderFactory.createEmptyBorder( 0, 1, 0, 1 ) );

      paddedBorder = BorderFactory.createEmptyBorder( 0, 3, 0, 3 );
      outerBorder = BorderFactory.createEmptyBorder( 1, 1, 1, 1 );

      alignment = new FormLayout();

      panel = new JPanel( alignment );
      panel.setOpaque( false );

      // start off with image panel

      panel.add( imagePanel );

      return panel;
   }// createContentComponent

   /**
   * Update image state.
   */
   @Override
   protected final void afterInit()
   {
      // The cache is filled only when it is empty, so a loaded image stays until applyChange or
      // onPropertiesClosed replaces it.
      if (image == null)
         image = getContainer();

      imagePanel.setImage( image );

      if (imagePanel.hasImage())
      {
         panel.removeAll();

         panel.add( imagePanel );

         // Display parameters come from the control's body; the configured width and height are
         // used as indices into the alignment tables, so they must lie within those arrays.
         imagePanel.applyParameters( imageControl.getBody() );

         alignment.setHorizontalAlign( FormLayout.X_ALIGNMENTS[ getConfiguredWidth() ] );

         alignment.setVerticalAlign( FormLayout.Y_ALIGNMENTS[ getConfiguredHeight() ] );
         alignment.setKeepAspect ( true );
      }
      else {
         // Without an image, the label shows the kind's label inside angle brackets and replaces
         // the image panel, and aspect keeping is turned off.
         StringBuffer sb = new StringBuffer();

         sb.append( '<' ).append( Constants.imageTypeLabels[ imageControl.getImageType() ]).append( '>' );

         textLabel.setText( sb.toString() );

         panel.removeAll();
         panel.add( textLabel );

         alignment.setKeepAspect ( false );
      }
   }// updatePanel

   @Override
   protected final void updateBorderInsets()
   {
      PropertyNode G = imageControl.getBody();

      // With an image the panel has no border and super sets the insets. For subtype 8 the sides go
      // to borderState, the shared holder is cleared and super is not called. Otherwise a 1 px
      // outer gap and the image's border sides frame the label.
      if (imagePanel.hasImage())
      {
         panel.setBorder( null );

         super.updateBorderInsets();
      }
      else
         if (imageControl.getSubtypeId() == 8)
         {
            panel.setBorder( paddedBorder );

            textLabel.setBorder( plainBorder );

            borderState.readSides( G, ElementProperties.imageBorderSideIds );
            borderHolder.clear();
         }
         else {
            panel.setBorder( outerBorder );

            textLabel.setBorder( framedBorder );

            // read sides
            borderHolder.readSides( G, ElementProperties.imageBorderSideIds );

            super.updateBorderInsets();
         }
   }// updateBorderInsets

   /**
   * @return icon or image.
   */
   private Image getContainer()
   {
      Image image = null;
      URL url;

      String s, name = null;

      // File and URL kinds load an image directly; resource, small icon and big icon kinds yield a
      // name that is looked up in the context's messages. Every other kind, including 3, yields
      // null.
      int kind = imageControl.getImageType();

      switch (kind)
      {
         case 0 :   // file

            s = imageControl.getFileName();

            // An empty file name skips loading and leaves image null.
            if (s.length() > 0)
               image = ImageUtil.loadImage( s );
            break;

         case 1 :   // URL

            s = imageControl.getImageUrlExpr().getPattern();

            // The URL pattern is evaluated first; if the result does not convert to a URL, no
            // image is loaded.
            s = MathUtil.evaluate( s );

            if ((url = PathUrlUtil.toUrl( s )) != null)
               image = ImageUtil.loadImage( url );
            break;

         case 2 :   // resource

            s = imageControl.getImageResourceExpr().getPattern();

            name = MathUtil.evaluate( s );
            break;

         case 5 :   // small icon
            // Reading an icon name records the context object in lastIcon, which applyChange
            // checks later.
            name = (lastIcon = imageControl.getContext()).getSmallIconName();
            break;

         case 6 :   // big icon
            name = (lastIcon = imageControl.getContext()).getBigIconName();
            break;

         default :
            name = null;
      }

      // A blank name keeps whatever the kind's case produced, which may be null.
      if (StringUtil.isNotBlank( name ))
         image = this.getContext().getMessages().getImage( name );

      return image;
   }// getContainer

   @Override
   final void applyChange( boolean finalPass )
   {
      int         aval;

      boolean refresh;

      refresh = false;

      // Only icon kinds depend on the context, so only they are reloaded when the context object
      // is no longer the one getContainer recorded.
      if (lastIcon != imageControl.getContext())
         switch (imageControl.getImageType())
         {
            case 6 :
            case 5 :
               image = getContainer();
               refresh = true;
               break;
         }

      // A change of the measure unit's resolution also forces updatePanel.
      if (imagePanel.hasImage())
         if (imagePanel.getResolution() != this.getContext().getMeasureUnit().getResolution())
            refresh = true;

      // afterInit puts the cached image into the panel; the alignment set below then overrides the
      // alignment afterInit chose.
      if (refresh)
         afterInit();

      // With subtype 15, alignment comes from the configured width and height, which must be
      // valid indices into X_ALIGNMENTS and Y_ALIGNMENTS. Otherwise it starts at 4/4 and values 1,
      // 3, 4 and 5 override it; any other value keeps 4/4.
      if (imageControl.getSubtypeId() == 15)
      {
         alignment.setHorizontalAlign( FormLayout.X_ALIGNMENTS[ getConfiguredWidth() ] );
         alignment.setVerticalAlign( FormLayout.Y_ALIGNMENTS[ getConfiguredHeight() ] );
      }
      else {
            alignment.setHorizontalAlign( 4 );
            alignment.setVerticalAlign( 4 );

            switch (aval = imageControl.getInt( 218103809 ))
            {
               case 1 :
                  alignment.setVerticalAlign( 3 );
                  break;

               case 3 :
                  alignment.setVerticalAlign( 2 );
                  break;

               case 4 :
                  alignment.setHorizontalAlign( 0 );
                  alignment.setVerticalAlign( 2 );
                  break;

               case 5 :
                  alignment.setHorizontalAlign( 1 );
                  alignment.setVerticalAlign( 2 );
                  break;
            }// switch
         }

      // Alignment is settled before super.applyChange runs.
      super.applyChange( finalPass );
   }// applyChange
// implement ElementController


   @Override
   public final void setSignAllowed( boolean b )
   {
      super.setSignAllowed( b );

      // The status text is written only while an image is shown. It gives the scaled width and
      // height and the fit percentage, placed after any text already on the right side.
      // getRightText trims that text, so a blank placeholder adds no prefix.
      if (imagePanel.hasImage())
      {
         // refresh status bar information

         StatusSplitPane r = this.getContext().getStatusBar();

         String info = StringUtil.format("Scaled Size:  %1% x %2% px,  Scale Factor:  %3%%",
            String.valueOf( imagePanel.getAvailableWidth() ),
            String.valueOf( imagePanel.getAvailableHeight() ),
            String.valueOf( imagePanel.getFitPercent() ) );

         String s;

         if ((s = r.getRightText()).length() > 0)
            info = StringUtil.format( "%1%,  %2%", s, info );

         // Passing this and b makes b the force flag: when b is false and another object has
         // claimed the status bar, the text is not written.
         this.getContext().getStatusBar().setRightText( info, this, b );
      }
   }// setSignAllowed

   }// ImageFieldRow
