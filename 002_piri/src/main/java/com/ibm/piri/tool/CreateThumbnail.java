package com.ibm.piri.tool;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.ImageIcon;

/**
 * <p><b>Description</b></p>
 * <p> The purpose of this program is to programatically create
 * thumbnails from the source JPEG Image files.  This program takes
 * the source filename and the destination filename without Relative
 * Url Path.  For Example, if you have a source file
 * source1.jpg in the ../789 folder and destination
 * file as source1-s.jpg, then this program takes 
 * ../789/source1.jpg as the source file name and 
 * ../789/source1-s.jpg. <br/>
 * 
 * <p>This file is part of Project Piri Reis</p>
 */

public class CreateThumbnail {
    
    
    /** 
    * Creates a <code>CreateThumbnail</code>
    */                      
    private CreateThumbnail()
    {
    } // CreateThumbnail()

    /**
     * Entry point
     */
    public static void main(String[] args)
    { 
        String   inImgFileName  = null;
        String   outImgFileName = null;
        String   strDimXY       = null;
        boolean  verbose        = false;
        int      RC             = 1;

        // -----------------------------------------------------
        // Process the command line arguments
        // -----------------------------------------------------
        for (int i = 0; i < args.length; i++)
        {
            // Both help flags print usage and exit with RC, which is still 1 at this point.
            if ("-h".equals(args[i]) | "?".equals(args[i]))
            {
                System.err.print("Usage: java com.ibm.piri.tool.CreateThumbnail ");
                System.err.println("[-h|?] [-v] -i INFILE -o OUTFILE -d DIMXY");
                System.exit(RC);
            }
            
            // Each value option consumes the next argument. When the option is the last argument,
            // its value stays null and validation below rejects the run.
            if ("-i".equals(args[i])) 
            {
                i++;
                if (i < args.length) inImgFileName = args[i];
            }
            else
            if ("-o".equals(args[i])) 
            {
                i++;
                if (i < args.length) outImgFileName = args[i];
            }
            else
            if ("-d".equals(args[i])) 
            {
                i++;
                if (i < args.length) strDimXY = args[i];
            }
            else
            if ("-v".equals(args[i])) 
            {
                // Arguments that match no option are ignored without a message.
                verbose = true;
            }
        }
        
        // -----------------------------------------------------
        // Validate arguments
        // -----------------------------------------------------
        if ((inImgFileName == null) || (outImgFileName == null) || (strDimXY == null))
        {
            // The exit code here is 1, the initial RC, so a usage error is distinguishable from
            // the failure codes 2 and 3 set below.
            System.err.print("Usage: java com.ibm.piri.tool.CreateThumbnail ");
            System.err.print("[-h|?] [-v] -i INFILE -o OUTFILE -d DIMENSION");
            System.exit(RC);
        }
        
        // -----------------------------------------------------
        // Start with good RC
        // -----------------------------------------------------
        RC = 0;
        
        // -----------------------------------------------------
        // Create thumbnail and exit
        // -----------------------------------------------------
        try
        {
          // A non-numeric DIMXY ends up in the NumberFormatException handler with exit code 3.
          // Nothing is read or written before this parse.
          int dimXY = Integer.parseInt(strDimXY);
          
          // Get a reference to the Image
          Image inImage = new ImageIcon(inImgFileName).getImage();

          // Get the scale of the thumbnail        
          double scale = (double)dimXY/(double)inImage.getHeight(null);
          // The longer side sets the scale, so the thumbnail fits a DIMXY by DIMXY box. For
          // example, a 1600x1200 image with DIMXY 200 gives scale 200/1600 = 0.125 and a 200x150
          // result.
          if (inImage.getWidth(null) > inImage.getHeight(null)) 
          {
            scale = (double)dimXY/(double)inImage.getWidth(null);
          }
          // A box larger than the image keeps the image's own size, since it is never scaled up.
          scale = Math.min(scale, 1.0d);

          // Get the dimensions (w x h) of the scaled thumbnail
          int scaledW = (int)(scale*inImage.getWidth(null));
          // The cast truncates toward zero. With scale 0.125, a height of 1201 gives 150.
          int scaledH = (int)(scale*inImage.getHeight(null));

          // Transform it (only ever scaled down)
          AffineTransform transformSize = new AffineTransform();
          // The transform stays the identity unless the scale is below 1.0, so the image is drawn
          // at its own size in that case.
          if (scale < 1.0d)
            transformSize.scale(scale,scale);

          // Create a buffered image in RGB
          // - it will be the canvas for drawing
          //   the scaled thumbnail        
          BufferedImage outImage = 
            new BufferedImage(scaledW,scaledH,BufferedImage.TYPE_INT_RGB);

          // Get a Java2D context to draw the thumbnail
          Graphics2D g2d = outImage.createGraphics();
          // The null observer means drawing does not wait for asynchronous loading. ImageIcon has
          // already loaded the image when it was constructed.
          g2d.drawImage(inImage,transformSize,null);
          // The graphics context is released before encoding, which reads the finished buffer.
          g2d.dispose();

          // Output the JPEG thumbnail
          OutputStream outImageFile = new FileOutputStream(outImgFileName);
          // The output file is created or truncated before encoding starts. An IOException during
          // encoding leaves a partial file behind and exits with code 2.
          JPEGImageEncoder jpegEncoder = JPEGCodec.createJPEGEncoder(outImageFile);
          jpegEncoder.encode(outImage);
          outImageFile.close();
            
          // Closing
          if (verbose)
          {
            System.out.println(
                "CreateThumbnail: Thumbnail has been created " 
              + "as '" + outImgFileName + "'..");
          }
        }
        catch (IOException ioe)
        {
            // Both failure paths print the stack trace to stderr and set a distinct exit code.
            ioe.printStackTrace(System.err);
            RC = 2;
        }
        catch (NumberFormatException nfe)
        {
            nfe.printStackTrace(System.err);
            RC = 3;
        }
        
        // -----------------------------------------------------
        // All done
        // -----------------------------------------------------
        System.exit(RC);
        
    } // main()
    
} // CreateThumbnail
