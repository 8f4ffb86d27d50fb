/*
 * Starts the Spring Boot application, which picks up the configuration, aspect and controller
 * beans in this package tree.
 */
package uml.tech.bigdata.interfacehbase;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class InterfaceHbaseApplication {

    public static void main(String[] args) {
        SpringApplication.run(InterfaceHbaseApplication.class, args);
    }

}
