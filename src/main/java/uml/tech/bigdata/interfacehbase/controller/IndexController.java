/*
 * Answers the root path with a redirect view to doc.html, so opening the service in a browser
 * lands on the API documentation.
 */
package uml.tech.bigdata.interfacehbase.controller;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
@RequestMapping("/")
@CrossOrigin
public class IndexController {
    @GetMapping("/")
    public ModelAndView index() {
        return new ModelAndView("redirect:doc.html");
    }
}
