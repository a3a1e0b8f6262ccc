/*
 * Builds ImageUrlList entries from two sources: a plain-text index of comma-separated
 * url,name,level lines, and a search result page whose HTML is scanned for thumbnail links. Both
 * fetch methods increment the shared page counter, though only flickr_fetch puts it into the
 * request. Both return an empty list instead of throwing when anything fails. The static helpers
 * decide whether a URL names a file or a directory: fixIndexUrl gives the index file to download,
 * and baseUrl gives the directory prefix used to resolve relative entries.
 */
package com.zenmevia.game;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

public class UrlFetcher
{
    /**
     * Incremented before each request, so the first search asks for page 1.
     */
    int page = 0;
	
	public UrlFetcher() { } 
	
    public ImageUrlList fetch(String initialUrl) 
    {
    	try
    	{
    		page++;
	    	final int kSize = 1024;
	    	ImageUrl imageUrl;
	    	ImageUrlList list = new ImageUrlList();
	
	    	String indexUrl = fixIndexUrl(initialUrl);
	    	String baseUrl = baseUrl(initialUrl);
    		
        	URL imgUrl = new URL(indexUrl);
        	URLConnection connection;

			connection = imgUrl.openConnection();
		
	        // Connecting may take up to 5 s and each read up to 15 s before an exception ends the
	        // fetch with an empty list.
	        connection.setConnectTimeout(5000);
	        connection.setReadTimeout(15000);        			
        	
	    	char[] buf = new char[kSize*16];
	    	int read = 0;
	    	StringBuilder s = new StringBuilder();
	    	InputStreamReader isr;
		    isr = new InputStreamReader(connection.getInputStream());
	    	
	    	while((read = isr.read(buf)) > 0)
	    	{
	    	       s.append(buf, 0, read);  
	    	}
	    
	        String fileList = s.toString();
	        String[] lines = fileList.split("\n");
	        String line;
	        
	        // each line: url,name,level
	        for(int i=0;i<lines.length;i++)
	        {
	        	// Removing carriage returns lets files with CRLF line endings parse the same way.
	        	line = lines[i].replace("\r", ""); 
	        		
	        	if(line.equals(""))
	        		continue;
	    		
	    		String[] args = line.split(",");
						
                // Entries containing a slash are kept as full URLs, except that a placeholder host
                // is rewritten to a fixed download location when the index itself came from
                // elsewhere.
                if(args[0].contains("/"))
	    		{
	    			if(!initialUrl.contains("sitehost") && args[0].contains("sitehost"))
	    			{
	    				args[0] = args[0].replace("sitehost.example", "dl.dropbox.com/u/1234567");
	    			}
	    		}
	    		else
	    		{
	    			if(args[0].contains("."))
	    				args[0] = baseUrl + args[0];
	    			else
		    		{	    				
			    		args[0] = baseUrl + args[0] + ".jpg";
		    		}
	    		}
		
                // Entries the list already reports as contained are logged and skipped.
                if(!list.contains(args[0]))
		        {
                	// Lines without exactly three fields, or whose level is not an integer, are
                	// logged and dropped.
                	if(args.length==3)
                	{
                		try
                		{
			    			imageUrl = new ImageUrl();
			    			imageUrl.url = args[0];
			    			imageUrl.name = args[1];
			    			imageUrl.level = Integer.parseInt(args[2]);
				        	imageUrl.showed = false;
				        	list.add(imageUrl);        			
                		}
                		catch(Exception e)
                		{
		    				Log.d("UrlFetcher", line);							
                		}
                	}
	        		else
	    				Log.d("UrlFetcher", line);
		        }
                else
	    			Log.d("UrlFetcher", "duplicate: " +args[0]);

	        }		

	        return list;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();  		
    		return new ImageUrlList();
    	}
    }

    
    public ImageUrlList flickr_fetch() 
    {
    	try
    	{
        	page++;
	    	StringBuffer sb = new StringBuffer();
	    	ImageUrlList list = new ImageUrlList();
			
	    	URL sURL = new URL("http://www.flickr.com/search/?s=int&l=comm&ss=2&mt=photos&adv=1&w=all&q=sexy+nude+girl+-porn+-wife+-krakow+-pussy+-couple+-monica+-man&m=tags#page=" +page);
	    	InputStreamReader isr = new InputStreamReader(sURL.openStream());
	    	BufferedReader bi = new BufferedReader(isr);
	    	String s = "";
	    	
	    	// Lines are concatenated without separators, so the scan below sees one continuous
	    	// string.
	    	while((s=bi.readLine())!=null)
	    		sb.append(s);
	    	String html = sb.toString();
	        int pos = 0;
	        int pos_end = 0;
	        int pos_alt = 0;
	        int pos_name = 0;
	        String photo = "";
	        String photographer = "";
	        
	        // Each match is followed by the thumbnail suffix; pos+5 skips src=" so the substring
	        // starts at http, and "_t.jpg" is replaced by ".jpg".
	        pos = html.indexOf("src=\"http://farm", 0);
	        
	        // indexOf returns -1 once no further match exists, which ends the loop.
	        while(pos>0)
	        {
	        	pos_end = html.indexOf("_t.jpg", pos);
	        	pos += 5;
	        	photo = html.substring(pos, pos_end) + ".jpg";
	        	
	            if(!list.contains(photo))
	            {
	            	pos_alt = html.indexOf("alt=\"", pos_end);
	            	pos_end = html.indexOf("\"", pos_alt+6);
	            	s = html.substring(pos_alt+5, pos_end);
	            	// The name is the alt text after its last " by ", so "Title by Someone" yields
	            	// "Someone".
	            	pos_name = s.lastIndexOf(" by ");
	            	photographer = s.substring(pos_name+4);
	            	ImageUrl imageUrl = new ImageUrl();
			    	imageUrl.url = photo;
			    	imageUrl.name = photographer;
			    	list.add(imageUrl);
	            }
	        	
	            // Searching from the end of the alt text moves past the current tag, so each tag
	            // is handled once.
	            pos = html.indexOf("src=\"http://farm", pos_end);
	        }
    		return list;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		return new ImageUrlList();
    	}
    }
    
    /**
     * Case-insensitive linear scan over every element.
     */
    public static boolean contains(ArrayList<String> list, String str)
    {
    	String s;
    	Iterator<String> it = list.iterator();
    	
    	while(it.hasNext())
    	{
    		s = it.next();
    		
    		if(s.equalsIgnoreCase(str))
    			return true;
    	}
    	
    	return false;

    }
    
    public static String fixIndexUrl(String url)
    {
    	String out = url;
    	
    	if(fileExtension(url)==null)
    	{
    		if(lastChar(url)!='/')
    			out += "/";
    		
    		out += "000.bajs";
    	}
    	
    	return out;
    }
    
    public static String baseUrl(String url)
    {
    	String out = url;
    	
    	if(fileExtension(url)==null)
    	{
    		if(lastChar(url)!='/')
    			out += "/";
    	}
    	else
    	{
    		out = out.substring(0, out.lastIndexOf("/") + 1);
    	}
    	
    	return out;
    }
    
    public static String fileExtension(String str)
    {
    	int dot = str.lastIndexOf(".");
    	int slash = str.lastIndexOf("/");
    	
    	if(dot>slash)
    		return str.substring(dot, str.length());
    	else
    		return null;
    }
    
    public static char lastChar(String str)
    {
    	// Throws on an empty string.
    	return str.substring(str.length()-1, str.length()).toCharArray()[0];
    }
}
