/*
 * Command-line driver for a compiler that turns a DTD, plus an optional binding schema, into
 * generated Java code or into intermediate schema files. main reads the arguments in one pass,
 * choosing exactly one mode, a target file or directory, the schema files and an optional root
 * list, and then checks which combinations are allowed. The chosen mode parses the DTD, derives
 * the XJS and XJB stages from it, and then either writes one stage out or passes the XJB to
 * Gen.compile. Input errors end the process through exit or usage.
 */
package com.sun.tools.xjc;

import com.velralor.poiwrapperlib.bind.MarshallableRootElement;
import com.velralor.poiwrapperlib.bind.UnmarshalException;
import com.velralor.poiwrapperlib.bind.ValidationException;
import com.sun.tools.xjc.be.Gen;
import com.sun.tools.xjc.dtd.DTDParser;
import com.sun.tools.xjc.dtd.parser.DTDParseException;
import com.sun.tools.xjc.dtdx.DTDX;
import com.sun.tools.xjc.xjs.XJS;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class Main {
    public Main() {
    }

    /**
     * Returns System.out when the target is the STDOUT sentinel, which is compared by identity, so
     * only the File that parseTarget makes for "-" matches. Otherwise it deletes any existing file
     * first and opens a buffered stream, raising IOException if the old file cannot be deleted.
     */
    private static OutputStream openOut(File target) throws IOException {
        OutputStream out;
        if (target == STDOUT) {
            out = System.out;
        } else {
            if (target.exists() && !target.delete()) {
                throw new IOException(target + "Can't delete previous version");
            }
            out = new BufferedOutputStream(new FileOutputStream(target));
        }
        return out;
    }

    /**
     * Prints a one-line message and ends the JVM with status 1, so it never returns normally. The
     * class name loses its package and any trailing "Exception" (9 characters): a
     * DTDParseException with message "bad" prints "Error: DTDParse: bad".
     */
    private static void exit(Exception e) {
        StringBuffer sb = new StringBuffer();
        sb.append("Error: ");
        String name = e.getClass().getName();
        int index = name.lastIndexOf('.');
        if (index > 0) {
            name = name.substring(index + 1);
        }

        if (name.endsWith("Exception")) {
            name = name.substring(0, name.length() - 9);
        }

        sb.append(name);
        String msg = e.getMessage();
        if (msg != null) {
            sb.append(": ");
            sb.append(msg);
        }
        err.println(sb.toString());
        System.exit(1);
    }

    /**
     * Reads the binding schema f, closing the file whether or not unmarshalling succeeds.
     */
    private static XJS readXJS(File f) throws IOException, UnmarshalException {
        FileInputStream in = new FileInputStream(f);
        try {
            return XJS.unmarshal(in);
        } finally {
            in.close();
        }
    }

    /**
     * Runs the full pipeline. It parses the DTD into DTDX, reads and validates the optional
     * binding schema, and derives the complete XJS from both plus the root list. It then turns
     * that XJS into an XJB using a fresh parse of the DTD and hands the XJB to Gen.compile for
     * output under targetDir.
     */
    private static void doCompile(File f1, File f2, File targetDir,
            List roots) throws DTDParseException, IOException,
            UnmarshalException {
        DTDX dtdx = DTDParser.parse(f1);
        XJS xjs = null;
        if (f2 != null) {
            xjs = readXJS(f2);
            xjs.validate();
        }
        XJS xjs2 = DTDXtoXJS.generate(dtdx, xjs, roots);
        Gen.compile(XJStoXJB.generate(DTDParser.parse(f1), xjs2), targetDir);
    }

    public static void compile(File f, File f2, File targetDir, List roots) {
        try {
            // Expected input failures are reported through exit as a short message with status 1;
            // anything else reaches the outer catch.
            try {
                doCompile(f, f2, targetDir, roots);
            } catch (UserErrorException e) {
                exit(e);
            } catch (DTDParseException e) {
                exit(e);
            } catch (IOException e) {
                exit(e);
            } catch (UnmarshalException e) {
                exit(e);
            } catch (UnsupportedOperationException e) {
                // An UnsupportedOperationException whose message is "any" is reported like an
                // input error; any other one is rethrown to the outer handler.
                if (e.getMessage().equals("any")) {
                    exit(e);
                }
                throw e;
            }
        } catch (Throwable e) {
            err.println();
            err.println("An error has occurred in the JAXB compiler.");
            err.println("Please submit a bug report to jaxb-feedback@feedback.example");
            err.println("containing your input files as well as the output below.");
            err.println();
            e.printStackTrace(err);
            err.println();
            Version.show(err);
        }

    }

    /**
     * Writes the parsed DTD in its DTDX form to target. If writing fails, a partly written file is
     * deleted before the exception is passed on; standard output is left alone.
     */
    public static void genDTDX(File f, File target) throws DTDParseException,
            IOException, ValidationException {
        MarshallableRootElement dtdx = DTDParser.parse(f);
        try {
            dtdx.marshal(openOut(target));
        } catch (IOException e) {
            if (target != STDOUT) {
                target.delete();
            }
            throw e;
        }
    }

    /**
     * Follows the same input steps as doCompile up to the XJS stage, then marshals that XJS to
     * target, with the same cleanup on write failure as genDTDX.
     */
    public static void genXJS(File f, File f2, File target, List list)
            throws DTDParseException, IOException, UnmarshalException,
            ValidationException {
        DTDX dtdx = DTDParser.parse(f);
        XJS xjs = null;
        if (f2 != null) {
            xjs = readXJS(f2);
            xjs.validate();
        }
        MarshallableRootElement xjs2 = DTDXtoXJS.generate(dtdx, xjs, list);
        try {
            xjs2.marshal(openOut(target));
        } catch (IOException e) {
            if (target != STDOUT) {
                target.delete();
            }
            throw e;
        }
    }

    /**
     * Goes one stage further than genXJS: it converts the XJS into an XJB against a second parse
     * of the DTD and writes that out instead of compiling it.
     */
    public static void genXJB(File f, File f2, File target, List list)
            throws DTDParseException, IOException, UnmarshalException,
            ValidationException {
        DTDX dtdx = DTDParser.parse(f);
        XJS xjs = null;
        if (f2 != null) {
            xjs = readXJS(f2);
            xjs.validate();
        }
        XJS xjs2 = DTDXtoXJS.generate(dtdx, xjs, list);
        MarshallableRootElement xjb = XJStoXJB.generate(DTDParser.parse(f),
                xjs2);
        try {
            xjb.marshal(openOut(target));
        } catch (IOException e) {
            if (target != STDOUT) {
                target.delete();
            }
            throw e;
        }
    }

    /**
     * "-" selects the STDOUT sentinel. Any other name that starts with "-" is taken as a missing
     * value, so usage ends the process.
     */
    private static File parseTarget(String fileName) {
        File targetFile;

        if (fileName.equals("-")) {
            targetFile = STDOUT;
        } else {
            if (fileName.startsWith("-")) {
                usage(1);
            }
            targetFile = new File(fileName);
        }
        return targetFile;
    }

    /**
     * Splits a comma-separated list: "a,b,c" gives [a, b, c] and "a,,b" gives [a, , b] with an
     * empty middle name. A leading "-" or a trailing comma is rejected. The empty string is
     * rejected too, because lastIndexOf returns -1, which equals length - 1.
     */
    private static List parseRoots(String rootElems) {
        if (rootElems.startsWith("-")) {
            usage(1);
        }
        if (rootElems.lastIndexOf(",") == rootElems.length() - 1) {
            usage(1);
        }
        List elementNames = new ArrayList();
        int i = 0;
        while (true) {
            int n = rootElems.indexOf(",", i);
            if (n == -1) {
                elementNames.add(rootElems.substring(i));
                break;
            }
            elementNames.add(rootElems.substring(i, n));
            i = n + 1;
        }
        return elementNames;
    }

    public static void main(String[] args) throws Exception {

        String arg;
        int mode = OP_UNDEFINED;
        File target = null;
        File targetDir = null;
        File xjs = null;
        File dtd = null;
        List roots = null;
        int i = 0;
        for (int n = args.length; i < n; i++) {
            arg = args[i];
            // A double-dash option is reduced to its single-dash form, so "--roots" and "-roots"
            // behave the same.
            if (arg.startsWith("--")) {
                arg = arg.substring(1);
            }
            // Each mode option needs a following value (i < n - 1); without one it falls through
            // to the dash-prefixed branch and usage(1). Giving a second mode option is also a
            // usage error.
            if (arg.equals("-xjb") && i < n - 1) {
                if (mode != OP_UNDEFINED) {
                    usage(1);
                }
                i++;
                target = parseTarget(args[i]);
                mode = OP_GEN_XJB;
            } else if (arg.equals("-dtdx") && i < n - 1) {
                if (mode != OP_UNDEFINED) {
                    usage(1);
                }
                i++;
                target = parseTarget(args[i]);
                mode = OP_GEN_DTDX;
            } else if (arg.equals("-xjs") && i < n - 1) {
                if (mode != OP_UNDEFINED) {
                    usage(1);
                }
                mode = OP_GEN_XJS;
                i++;
                target = parseTarget(args[i]);
            } else if (arg.equals("-d") && i < n - 1) {
                if (mode != OP_UNDEFINED) {
                    usage(1);
                }
                i++;
                targetDir = parseTarget(args[i]);
                mode = OP_COMPILE;
            } else if ((arg.equals("-roots") || arg.equals("-r"))
                    && i < n - 1) {
                // Roots may be given more than once; the last list wins.
                i++;
                roots = parseRoots(args[i]);
            } else if (arg.equals("-verbose")) {
                verbose = true;
            } else if (arg.equals("-version")) {
                Version.show(System.out);
                System.exit(0);
            } else if (arg.equals("-help")) {
                usage(0);
            } else if (arg.startsWith("-")) {
                usage(1);
            } else {
                // Bare words fill the schema first and then the binding schema; a third bare word
                // exits with status 2.
                if (dtd == null) {
                    dtd = new File(arg);
                } else if (xjs == null) {
                    xjs = new File(arg);
                } else {
                    usage(2);
                }
            }
        }

        // A Schema must be provided, and the local
        // defaults are used for unspecified targets
        if (dtd == null) {
            usage(1);
        }
        // With no mode option, the default is compiling into the current directory.
        if (mode == OP_UNDEFINED) {
            if (targetDir == null) {
                mode = OP_COMPILE;
                targetDir = new File(".");
            } else {
                mode = OP_COMPILE;
            }
        }

        // -d is only allowed when compiling
        if (mode != Main.OP_COMPILE && targetDir != null) {
            usage(1);
        }
        // Don't allow -dtdx and -roots or -r to be used
        // together, since -roots or -r has no bearing on DTDX
        // creation
        if (mode == OP_GEN_DTDX && roots != null) {
            usage(1);
        }

        // Don't allow binding schema and roots to be used
        // together
        if (roots != null && xjs != null) {
            usage(1);
        }

        // The default branch prints the collected settings. The op name is looked up at mode + 1,
        // so OP_UNDEFINED (-1) maps to "UNDEF" and OP_GEN_XJS (3) maps to "gen-xjs".
        switch (mode) {
        case OP_GEN_DTDX:
            genDTDX(dtd, target);
            break;
        case OP_GEN_XJS:
            genXJS(dtd, xjs, target, roots);
            break;
        case OP_GEN_XJB:
            genXJB(dtd, xjs, target, roots);
            break;
        case OP_COMPILE:
            compile(dtd, xjs, targetDir, roots);
            break;
        default:
            out.println("Argument processing complete, requested action not supported");
            out.println("f1         " + dtd);
            out.println("f2         " + xjs);
            out.println("target     " + target);
            out.println("targetDir  " + targetDir);
            out.println("roots      " + roots);
            out.println("op         "
                    + new String[] { "UNDEF", "compile", "gen-dtdx",
                            "gen-xjb", "gen-xjs" }[mode + 1]);
            break;
        }
    }

    /**
     * Prints the usage text and the public options, then exits with the given status, so callers
     * never continue past it. Each option line is padded to 25 characters: "  -d <directory>" is
     * 16 characters long, so 9 spaces follow before the description.
     */
    private static void usage(int complain) {
        err.println("Usage: xjc <schema> [ <binding-schema> ] [ -d <directory> ]");
        err.println("           [ -roots <element-list> ]");
        err.println("Options:");
        for (int i = 0; i < options.length; i++) {
            // align the description column
            String option = "  " + options[i][0] + " " + options[i][1];
            err.print(option);
            int j = option.length();
            while (j < 25) {
                err.print(" ");
                j++;
            }
            err.println(options[i][2]);
        }
        System.exit(complain);
    }

    /**
     * Mode codes. Their order matters because main indexes its name table with mode + 1.
     */
    private static final int OP_UNDEFINED = -1;

    private static final int OP_COMPILE = 0;

    private static final int OP_GEN_DTDX = 1;

    private static final int OP_GEN_XJB = 2;

    private static final int OP_GEN_XJS = 3;

    private static boolean verbose = false;

    private static PrintStream out = System.out;

    private static PrintStream err = System.err;

    /**
     * Sentinel meaning standard output, recognised by reference rather than by path.
     */
    private static final File STDOUT = new File("-");

    /**
     * Has the same layout as options (name, argument, description) but covers the mode flags;
     * usage prints only options.
     */
    private static final String[][] internalOptions = {
            { "-dtdx", "<target-dtdx>", "Translate a DTD into DTDX" },
            { "-xjs", "<target-xjs>",
                    "Generate the default xjs into <target-xjs>" },
            { "-xjb", "<target-xjb>",
                    "Generate a default binding schema into <target-xjb>" },
            { "-verbose", "", "Enable verbose output" } };

    private static final String[][] options = {
            {
                    "-d",
                    "<directory>",
                    "Specify the destination directory for the Java output" },
            {
                    "-roots",
                    "<element-list>",
                    "Designate one or more root elements (comma separated)" } ,
            { "-version", "", "Print the compiler's version number and exit" },
            { "-help", "", "Print this message and exit" } };
}
