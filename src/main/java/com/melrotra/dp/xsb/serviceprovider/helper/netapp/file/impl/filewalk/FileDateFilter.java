package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.filewalk;

import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile;

import java.text.MessageFormat;

/**
 * Matches entries whose ctime or mtime is strictly later than compareUTC, which must use the same
 * units as getcTime and getmTime.
 */
public class FileDateFilter extends FileFilter {
    
    //The date that file times are compared against
    //
    private long compareUTC;
    
    public FileDateFilter(long compareUTC) {
	this.compareUTC = compareUTC;
    }

    @Override
    protected boolean evaluateFilter(NetappFile x) {
	boolean matches = false;

	// The child filter test is combined with the match test within this method,
	// using the configured logical operator.

	// Set objects with date based filters to be processed as create|modify events.
	//
	if (x.getcTime() > compareUTC) {
	    matches = true;
	    x.setChgType(NetappFile.ChangeType.CREATE);

	} else if (x.getmTime() > compareUTC) {
	    matches = true;
	    x.setChgType(NetappFile.ChangeType.MODIFY);
	}
	if (childFilter != null) {
	    switch (op) {
	    case AND:
		matches = matches && childFilter.evaluateFilter(x);
		break;
	    case OR:
		matches = matches || childFilter.evaluateFilter(x);
		break;
	    default:
		break;
	    }
	}
	return matches;
    }

    @Override
    public String getFilterString() {
	{
	    String fmt = "\tDateFilter: {0}";
	    String myString = MessageFormat.format(fmt, String.valueOf(compareUTC));
	    StringBuffer sb = new StringBuffer();
	    sb.append(myString);
	    if (childFilter != null) {
		sb.append("\n" + childFilter.getFilterString());
	    }
	    return sb.toString();
	}
    }
}
