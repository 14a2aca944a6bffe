// Stand-in for the platform's host: loads the store file, then reads commands from standard input, one a line
// (open FORM [NAME=VALUE ...], set FIELD VALUE, f7 FIELD, click KEY, show, rows ENTITY; # starts a comment),
// and prints what the platform would show.
package kd.bos.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormView;
import kd.bos.servicehelper.DataStore;

public class Runner {

    public static void main(String[] args) throws Exception {
        DataStore.load(args.length > 0 ? args[0] : "stubs/data/sample.json");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        FormView view = null;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                switch (words[0]) {
                    case "open":
                        Map<String, Object> params = new HashMap<>();
                        for (int i = 2; i < words.length; i++) {
                            String[] pair = words[i].split("=", 2);
                            params.put(pair[0], pair[1].matches("-?\\d+") ? (Object) Long.valueOf(pair[1]) : pair[1]);
                        }
                        view = FormView.open(words[1], params);
                        break;
                    case "set":
                        String kind = view.getModel().getProperty(words[1]).getKind();
                        String text = words[2];
                        Object value = "-".equals(text) ? null : "basedata".equals(kind) ? (Object) Long.valueOf(text)
                                : "checkbox".equals(kind) ? (Object) Boolean.valueOf(text) : text;
                        view.edit(words[1], value);
                        break;
                    case "f7":
                        List<String> offered = view.f7(words[1]);
                        System.out.println(offered == null ? "cancelled" : "offers: " + String.join(", ", offered));
                        break;
                    case "click":
                        view.click(words[1]);
                        break;
                    case "show":
                        System.out.println(view.show());
                        break;
                    case "rows":
                        DataStore.rows(words[1]).forEach(row -> System.out.println(SerializationUtils.toJsonString(row)));
                        break;
                    default:
                        System.out.println("unknown command: " + words[0]);
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }
}
