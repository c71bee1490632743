/*
 * Checks in the background whether the market itself has an upgrade. The constructor writes a
 * pkg.xml file listing only the market's package. run sends the request key with that file through
 * Portal and parses the returned XML with a SAX handler built on the template. Failures are
 * reported through the template's callback. The file is deleted after the run whatever the result,
 * so it lives only for one request.
 */
package com.selnolix.market.v5.selfupgrade;

import android.content.Context;

import com.selnolix.market.data.Portal;
import com.selnolix.market.v5.data.commodity.template.ICommodityTemplate;
import com.selnolix.market.v5.data.commodity.template.RSSCommodityTemplateHandler;
import com.selnolix.passport.service.xmlData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class UpgradeThread extends Thread {
    /**
     * Name of the request file, written in the parent of the app's files directory.
     */
    private final String PKG_FILE_NAME = "pkg.xml";
    private final String MARKET_PACKAGE = "com.selnolix.market.main";

    private Context mContext;
    private ICommodityTemplate mCallback;
    private String mKey, mPath;

    /**
     * The template's construction is called right here, and its getCallback later in run, so both
     * must work before the thread starts.
     */
    public UpgradeThread(Context context, ICommodityTemplate callback) {
        mContext = context;
        mCallback = callback;
        // 获取检查更新地址: getappupgradeinfo?
        mKey = callback.construction("", 0, 0);
        List<String> data = new ArrayList<String>();
        data.add(MARKET_PACKAGE);
        // 生成检查更新XML
        mPath = genResultXML(data);
        File file = new File(mPath);
        if (file.exists()) {
            // the passport service (another app) reads the file; only the market writes it
            file.setExecutable(true, false);
            file.setReadable(true, false);
            file.setWritable(true, true);
        }
    }

    @Override
    public void run() {
        // Thread.run does nothing here, because no Runnable was given to the thread.
        super.run();
        // Missing key or file is reported as error code -1 with an empty message.
        if (mKey == null || mPath == null) {
            mCallback.getCallback().error(-1, "");
            return;
        }
        xmlData stXmlData = new xmlData();
        try {
            // A return of 0 means the reply XML is in stXmlData; any other value is passed on
            // unchanged as the error code.
            int iRet = Portal.SendNetRequestWithFile_Market4(mKey, stXmlData, mPath);
            if (iRet == 0) {
                // The reply string is turned back into bytes so the SAX reader can take it as an
                // input stream.
                InputStream input = new ByteArrayInputStream(stXmlData.GetXmlData().getBytes());

                SAXParserFactory factory = SAXParserFactory.newInstance();
                // With namespace awareness on, the handler receives namespace URI and local name
                // for each element.
                factory.setNamespaceAware(true);

                SAXParser parser = factory.newSAXParser();

                XMLReader xmlreader = parser.getXMLReader();

                xmlreader.setContentHandler(new RSSCommodityTemplateHandler(mContext, mCallback));

                InputSource is = new InputSource(input);

                // Parsing is synchronous, so all handler callbacks run on this thread before the
                // finally block.
                xmlreader.parse(is);
            } else {
                mCallback.getCallback().error(iRet, "");
            }
        } catch (ParserConfigurationException ex) {
            // Every exception type is reported the same way, with code -1 and an empty message.
            mCallback.getCallback().error(-1, "");
        } catch (SAXException e) {
            mCallback.getCallback().error(-1, "");
        } catch (IOException e) {
            mCallback.getCallback().error(-1, "");
        } catch (Exception e) {
            mCallback.getCallback().error(-1, "");
        } finally {
            // Runs after success and after every failure, so pkg.xml does not outlive the request.
            File file = new File(mPath);
            file.delete();
        }
    }

    /**
     * 输入指定的包名列表生成XML文件
     *
     * @param packages
     *            列表
     * @return 文件名
     */
    public String genResultXML(List<String> packages) {
        // Example: for the single package the constructor passes, the document is a pkglist root
        // holding one pkg element whose pkgname child contains the market's package name.
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = createElement(doc, "pkglist");
            doc.appendChild(root);
            for (int i = 0; i < packages.size(); i++) {
                Element element = doc.createElement("pkg");
                appendElement(doc, element, "pkgname", packages.get(i));
                root.appendChild(element);
            }
            // 获取到Xml数据
            String xml = xml2string(doc);
            // 开始保存
            String path = mContext.getApplicationContext().getFilesDir().getParent() + "/"
                    + PKG_FILE_NAME;
            // The file is overwritten each time, and println adds a line break after the XML text.
            FileOutputStream out = new FileOutputStream(path);
            PrintStream printer = new PrintStream(out);
            printer.println(xml);
            printer.close();
            out.close();
            return path;
        } catch (Exception e) {
            // Any failure in building or writing yields null instead of a path.
            return null;
        }
    }

    /**
     * Returns null if the DOM rejects the name, such as one that is not a valid XML name.
     */
    private Element createElement(Document doc, String key) {
        Element element = null;
        try {
            element = doc.createElement(key);
        } catch (Exception e) {
        }
        return element;
    }

    /**
     * Failures are ignored, leaving the parent element without this child.
     */
    private void appendElement(Document doc, Element root, String key, String data) {
        try {
            Element element = doc.createElement(key);
            element.setTextContent(data);
            root.appendChild(element);
        } catch (Exception e) {
        }
    }

    /**
     * Serialises the document to a string with a default identity Transformer, returning null if
     * the transform fails.
     */
    private String xml2string(Document doc) {
        String xml = null;
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new StringWriter());
            transformer.transform(source, result);
            xml = result.getWriter().toString();
        } catch (Exception e) {
        }
        return xml;
    }

}
